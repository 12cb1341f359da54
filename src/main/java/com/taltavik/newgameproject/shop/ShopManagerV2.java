package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;

/**
 * Buys coin packs for an item the player could not afford, and remembers who waits for it.
 */
public class ShopManagerV2 {
    public static PendingItemListener pendingItemListener;
    public static String pendingItemId;
    public static int pendingItemCost;

    public static void setPendingItem(String itemId, int cost, PendingItemListener listener) {
        pendingItemId = itemId;
        pendingItemCost = cost;
        pendingItemListener = listener;
    }

    /**
     * Opens the shop view; tab 0 is the main shop (515).
     */
    public static void openShop(int tab, int requiredAmount) {
        pendingItemCost = requiredAmount;
        Game.changeView(515 + tab);
    }

    public static void buyProduct(String productId, int divisor, int decimals) {
        InformationCenter.purchaseProduct(productId, divisor, decimals, 1);
    }

    public static void cancelPendingItem() {
        pendingItemListener = null;
        pendingItemId = null;
        pendingItemCost = 0;
    }
}
