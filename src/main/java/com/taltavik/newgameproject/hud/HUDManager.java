package com.taltavik.newgameproject.hud;

/**
 * The HUD of the platformer template's gameplay.
 */
public class HUDManager {

    public static void loadResources() {
        // The HUD's art is listed nowhere in this program.
    }

    public static void initialize() {
        // What the HUD shows and where is told nowhere in this program.
    }
}
