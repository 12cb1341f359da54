package com.taltavik.newgameproject.shop;

/**
 * Told when the item it waited for has been bought in the shop.
 */
public interface PendingItemListener {
    void itemPurchased(String purchasedId, String title);
}
