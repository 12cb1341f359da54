package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.Storage;

import java.util.ArrayList;

/**
 * The ids of the items the player owns, kept in storage as one comma-separated text.
 */
public class PlayerInventory {
    public static ArrayList<String> ownedItems = new ArrayList<>();

    public static void init() {
        ownedItems.clear();
        String stored = Storage.getString("OWNED_ITEMS", "");
        for (String item : stored.split(",")) {
            if (!item.equals("")) {
                ownedItems.add(item);
            }
        }
    }

    public static void applyToPlayer(GameObject player) {
        // What an owned item changes on a player is told nowhere in this program.
    }
}
