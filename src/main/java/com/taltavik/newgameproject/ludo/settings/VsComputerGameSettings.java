package com.taltavik.newgameproject.ludo.settings;

/**
 * Player count of a match against the computer (Ludo or Snakes and Ladders).
 */
public class VsComputerGameSettings {

    public static final int DEFAULT_PLAYER_COUNT = 2;
    public static int playerCount = DEFAULT_PLAYER_COUNT;

    public static void reset() {
        playerCount = DEFAULT_PLAYER_COUNT;
    }

    public static void setPlayerCount(int count) {
        playerCount = count;
    }

    public static int getPlayerCount() {
        return playerCount;
    }
}
