package com.taltavik.newgameproject.ludo;

/**
 * Small helpers shared by the board games' screens.
 */
public class LudoUtils {

    /**
     * The value a fraction t of the way from a to b; t is not clamped.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
