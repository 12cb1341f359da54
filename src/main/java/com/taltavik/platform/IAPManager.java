package com.taltavik.platform;

import com.taltavik.IAPPurchaseListener;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

/**
 * The game's purchases on top of the store wrapper (IAP): buying a product and the "remove ads"
 * state, which is kept in Storage.
 */
public class IAPManager {
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    public static boolean adsRemoved;

    public static void init() {
        IAP.init();
        adsRemoved = Storage.getString("adsRemoved", "false").equals("true");
        IAPProduct[] owned = IAP.getOwnedProducts(new String[]{REMOVE_ADS_PRODUCT_ID});
        if (owned != null && owned.length > 0)
            setAdsRemoved();
    }

    public static boolean isAdsRemoved() {
        return adsRemoved;
    }

    public static void setAdsRemoved() {
        adsRemoved = true;
        Storage.putString("adsRemoved", "true");
    }

    /**
     * The shop's products (jsonFiles/shop/products.json) and the remove-ads product.
     */
    public static String[] getProductIds() {
        InformationCenter.loadProducts();
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>(InformationCenter.products.keySet());
        ids.add(REMOVE_ADS_PRODUCT_ID);
        return ids.toArray(new String[0]);
    }

    /**
     * Buys on a worker thread (the store call waits for its answer) and tells the listener on the
     * game thread: the product id when bought (or already owned), null otherwise.
     */
    public static void purchase(final String productId, final IAPPurchaseListener listener, final boolean consumable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IAPPurchaseResponse response = IAP.purchase(productId, consumable, true);
                final boolean bought = response != null && (response.responseCode == IAP.PURCHASED || response.responseCode == IAP.ALREADY_OWNED);
                if (bought && consumable && response.purchase != null)
                    IAP.consume(response.purchase);
                GameGDX.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (bought && productId.equals(REMOVE_ADS_PRODUCT_ID))
                            setAdsRemoved();
                        if (listener != null)
                            listener.onPurchaseResult(bought ? productId : null);
                    }
                });
            }
        }, "IAPManager.purchase").start();
    }
}
