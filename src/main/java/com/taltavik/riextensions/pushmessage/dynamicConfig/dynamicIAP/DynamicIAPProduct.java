package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONObject;

/**
 * One offer of a dynamic configuration: the product sold, its configuration, where it stands
 * (state) and the purchase in flight, if any.
 */
public class DynamicIAPProduct {

    public enum State {
        READY,
        SHOWING,
        PURCHASED,
        CLOSED
    }

    public String productId;
    public JSONObject config;
    public State state = State.READY;
    public Object purchaseRequest;

    public DynamicIAPProduct(String productId, JSONObject config) {
        this.productId = productId;
        this.config = config;
    }
}
