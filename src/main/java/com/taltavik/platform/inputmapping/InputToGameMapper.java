package com.taltavik.platform.inputmapping;

/**
 * Turns keyboard and controller input into game actions. `enabled` switches the mapping on;
 * `inputBlocked` holds it back for a while (for example while a popup is up).
 */
public class InputToGameMapper {

    public static boolean enabled;
    public static boolean inputBlocked;

    public static void setEnabled(boolean enabled) {
        InputToGameMapper.enabled = enabled;
    }

    public static void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
    }
}
