package com.taltavik.newgameproject.hud;

/**
 * Shared state of the player HUD: how far the next text effect is shifted, so text effects shown
 * together stack instead of overlapping.
 */
public class HUDPlayerInfo {
    public static float textVFXOffset = 0;
}
