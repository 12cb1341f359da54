package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Counts the common loot crates the player holds. initialize() clears the count before storage is
 * read; init() reads it.
 */
public class CommonLootCrateBuilder {
    public static int crateCount = 0;

    public static void initialize() {
        crateCount = 0;
    }

    public static void init() {
        crateCount = Integer.parseInt(Storage.getString("COMMON_LOOT_CRATES", "0"));
    }
}
