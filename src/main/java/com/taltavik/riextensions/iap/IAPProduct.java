package com.taltavik.riextensions.iap;

/**
 * A product the player owns, as IAP.getOwnedProducts answers it: its id and the token of its
 * purchase.
 */
public class IAPProduct {
    public String productId;
    public String purchaseToken;

    public IAPProduct(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
