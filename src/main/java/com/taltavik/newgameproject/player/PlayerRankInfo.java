package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's rank index and the points earned towards the next rank, kept in storage.
 */
public class PlayerRankInfo {
    public static int rankIndex = 0;
    public static int rankPoints = 0;

    public static void init() {
        rankIndex = Integer.parseInt(Storage.getString("PLAYER_RANK_INDEX", "0"));
        rankPoints = Integer.parseInt(Storage.getString("PLAYER_RANK_POINTS", "0"));
    }
}
