package com.taltavik.riextensions.iap;

/**
 * A purchase the store confirmed: the product, the token that identifies it for consuming, the
 * order id and when it was made.
 */
public class IAPPurchase {
    public String productId;
    public String purchaseToken;
    public String orderId;
    public long purchaseTime;
    public boolean consumable;

    public IAPPurchase(String productId, String purchaseToken, String orderId, long purchaseTime, boolean consumable) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.consumable = consumable;
    }
}
