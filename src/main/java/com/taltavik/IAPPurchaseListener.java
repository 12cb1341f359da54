package com.taltavik;

/**
 * Told how a purchase through IAPManager.purchase ended: the product id when it was bought, null
 * when it failed or was cancelled.
 */
public interface IAPPurchaseListener {
    void onPurchaseResult(String result);
}
