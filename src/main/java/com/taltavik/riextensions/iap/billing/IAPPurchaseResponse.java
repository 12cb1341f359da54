package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * The answer to a purchase: its code (IAP.PURCHASED, IAP.ALREADY_OWNED, or a failure code) and
 * the purchase when there is one.
 */
public class IAPPurchaseResponse {
    public int responseCode;
    public IAPPurchase purchase;

    public IAPPurchaseResponse(int responseCode, IAPPurchase purchase) {
        this.responseCode = responseCode;
        this.purchase = purchase;
    }
}
