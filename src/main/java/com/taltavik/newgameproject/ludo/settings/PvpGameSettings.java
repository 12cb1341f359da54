package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.platform.Storage;

/**
 * The online (PvP) match being set up: player count, the seat the player picked ("1".."6"), the entry fee and the
 * prize of the match. Count and seat are kept between sessions.
 */
public class PvpGameSettings {

    public static final int DEFAULT_PLAYER_COUNT = 2;
    public static final String DEFAULT_SLOT = "1";

    public static int playerCount = DEFAULT_PLAYER_COUNT;
    public static String selectedSlot = DEFAULT_SLOT;
    public static int entryFee;
    public static int prizeAmount;

    public static void load() {
        playerCount = Integer.parseInt(Storage.getString("pvpPlayerCount", "" + DEFAULT_PLAYER_COUNT));
        selectedSlot = Storage.getString("pvpSelectedSlot", DEFAULT_SLOT);
    }

    public static void reset() {
        playerCount = DEFAULT_PLAYER_COUNT;
        selectedSlot = DEFAULT_SLOT;
        entryFee = 0;
        prizeAmount = 0;
    }

    public static void setPlayerCount(int count) {
        playerCount = count;
        Storage.putString("pvpPlayerCount", "" + count);
    }

    public static int getPlayerCount() {
        return playerCount;
    }

    public static String getPlayerCountString() {
        return "" + playerCount;
    }

    public static void setSelectedSlot(String slot) {
        selectedSlot = slot;
        Storage.putString("pvpSelectedSlot", slot);
    }

    public static String getSelectedSlot() {
        return selectedSlot;
    }

    /** Entry fee taken for the match and the prize the winner gets. */
    public static void setMatchCosts(int entry, int prize) {
        entryFee = entry;
        prizeAmount = prize;
    }

    public static int getEntryFee() {
        return entryFee;
    }

    public static int getPrizeAmount() {
        return prizeAmount;
    }
}
