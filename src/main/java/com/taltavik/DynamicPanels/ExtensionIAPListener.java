package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * The outcome of a purchase started through ExtensionGDX.purchaseItem.
 */
public interface ExtensionIAPListener {
    /** purchase is null where no store took part (the desktop). */
    void onPurchaseSuccess(String sku, IAPPurchase purchase);

    void onPurchaseFailed(String sku);
}
