package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-app purchases. No store can be reached from this build: a purchase is answered with
 * BILLING_UNAVAILABLE (unpaid) and nothing is owned. Only a test's own call to
 * setTestPurchasesPaid(true) makes purchases answer as paid; those purchases live in memory only.
 */
public class IAP {
    public static final int PURCHASED = 101;
    public static final int BILLING_UNAVAILABLE = 102;
    public static final int ALREADY_OWNED = 103;

    public static MessageListener listener;
    public static boolean initialized;

    private static boolean testPurchasesPaid;
    private static final Map<String, IAPPurchase> ownedPurchases = new LinkedHashMap<>();

    public static void init() {
        initialized = true;
        refreshPurchases();
    }

    public static void onExit(Object activity) {
        initialized = false;
    }

    public static void setListener(MessageListener messageListener) {
        listener = messageListener;
    }

    /**
     * For tests only: makes later purchases answer as paid (true) or unpaid (false).
     */
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    /**
     * Buys the product and waits for the store's answer. A non-consumable product bought before
     * answers ALREADY_OWNED. With showErrorDialog a failed purchase is explained in a dialog.
     */
    public static IAPPurchaseResponse purchase(String productId, boolean consumable, boolean showErrorDialog) {
        synchronized (ownedPurchases) {
            if (!testPurchasesPaid) {
                Debug.log("IAP: billing unavailable, " + productId + " not purchased");
                if (showErrorDialog) {
                    showDialog(1011, "Purchase Failed", "Purchases are not available right now.", new String[]{"OK"}, listener);
                }
                return new IAPPurchaseResponse(BILLING_UNAVAILABLE, null);
            }
            IAPPurchase owned = ownedPurchases.get(productId);
            if (owned != null) {
                return new IAPPurchaseResponse(ALREADY_OWNED, owned);
            }
            IAPPurchase purchase = new IAPPurchase(productId, UUID.randomUUID().toString(), "TEST." + System.currentTimeMillis(), System.currentTimeMillis(), consumable);
            ownedPurchases.put(productId, purchase);
            return new IAPPurchaseResponse(PURCHASED, purchase);
        }
    }

    /**
     * Uses up a consumable purchase so the product can be bought again.
     */
    public static void consume(IAPPurchase purchase) {
        if (purchase != null) {
            consumeByToken(purchase.purchaseToken);
        }
    }

    public static void consumeByToken(String purchaseToken) {
        synchronized (ownedPurchases) {
            ownedPurchases.values().removeIf(p -> p.purchaseToken.equals(purchaseToken));
        }
    }

    /**
     * The products of the list that the player owns.
     */
    public static IAPProduct[] getOwnedProducts(String[] productIds) {
        List<IAPProduct> products = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (String productId : productIds) {
                IAPPurchase purchase = ownedPurchases.get(productId);
                if (purchase != null) {
                    products.add(new IAPProduct(productId, purchase.purchaseToken));
                }
            }
        }
        return products.toArray(new IAPProduct[0]);
    }

    /**
     * Asks the store again which products are owned. Without a store the answer is the purchases
     * made in this process.
     */
    public static void refreshPurchases() {
        synchronized (ownedPurchases) {
            Debug.log("IAP: " + ownedPurchases.size() + " owned purchases");
        }
    }

    public static void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener dialogListener) {
        PlatformService.platformUtilities.showDialog(dialogId, title, message, buttons, dialogListener);
    }
}
