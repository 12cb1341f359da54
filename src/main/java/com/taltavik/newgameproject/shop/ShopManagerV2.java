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
     * The shop view of each tab; tab 0 is the main shop.
     */
    public static final int[] SHOP_VIEW_IDS = {515, 517, 518, 519};

    /**
     * Opens the shop view of the tab, for an item that needs requiredAmount more.
     */
    public static void openShop(int tab, int requiredAmount) {
        pendingItemCost = requiredAmount;
        Game.changeView(SHOP_VIEW_IDS[tab]);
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
