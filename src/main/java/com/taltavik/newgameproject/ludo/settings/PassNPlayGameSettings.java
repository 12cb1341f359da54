/*
 * Holds pass-and-play seat settings as static state that reset returns to two human players.
 */
package com.taltavik.newgameproject.ludo.settings;

/**
 * Player count, seat names and computer seats of a pass-and-play match. Seats are numbered from 1.
 */
public class PassNPlayGameSettings {

    public static final int DEFAULT_PLAYER_COUNT = 2;
    public static final int MAX_PLAYERS = 6;

    public static int playerCount = DEFAULT_PLAYER_COUNT;
    /**
     * Computer flag per seat at index seat - 1; reset swaps in a new all-false array, so every
     * seat is human again.
     */
    public static boolean[] computerPlayers = new boolean[MAX_PLAYERS];

    public static void reset() {
        playerCount = DEFAULT_PLAYER_COUNT;
        computerPlayers = new boolean[MAX_PLAYERS];
    }

    public static void setPlayerCount(int count) {
        playerCount = count;
    }

    public static int getPlayerCount() {
        return playerCount;
    }

    /**
     * Seats outside 1 to MAX_PLAYERS count as human instead of raising an index error, so seat 7
     * gives false; playerCount is not checked.
     */
    public static boolean isComputerPlayer(int playerNumber) {
        return playerNumber >= 1 && playerNumber <= MAX_PLAYERS && computerPlayers[playerNumber - 1];
    }

    public static String getPlayerName(int playerNumber) {
        return "Player " + playerNumber;
    }
}
