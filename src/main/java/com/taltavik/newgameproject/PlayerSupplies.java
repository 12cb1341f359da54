package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * The supplies the platformer template hands its players when a level loads.
 */
public class PlayerSupplies {

    public static void loadConfigFiles() {
        // The supplies' config files exist nowhere in this program.
    }

    public static void applyToPlayer(GameObject player) {
        // What the supplies give a player is told nowhere in this program.
    }
}
