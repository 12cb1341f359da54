package com.taltavik.newgameproject.ludo;

/**
 * A number a debug build writes under a player's status icon (GamePlayStatusIcon and its Snakes and Ladders twin
 * draw it while it is set). Snakes and Ladders players show the luck of their last roll.
 */
public class PlayerDebugState {
    public int value;
}
