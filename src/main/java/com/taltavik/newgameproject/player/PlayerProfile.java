/*
 * Keeps the player's settings and counters in static fields. init loads each one from storage,
 * falling back to the field defaults when a key is absent. postInit caps stamina and writes
 * everything back. The setters and the add and use methods change one field and store it at once,
 * numbers as decimal text and switches as "true" or "false".
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's settings and personal counters (music and sound switches, stamina, skin, crates,
 * lives, stars, controller type), kept in storage.
 */
public class PlayerProfile {
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;
    public static int stamina = 5;
    /**
     * init does not read maxStamina or touchInputEnabled, and save does not write them.
     */
    public static int maxStamina = 5;
    public static boolean touchInputEnabled = true;
    public static int controllerType = 2;
    public static String selectedSkin = "default";
    public static int rareLootCrateCount = 0;
    public static int lives = 0;
    public static int stars = 0;

    public static void init() {
        // Only the exact text "true" turns a switch on; any other stored text reads as off.
        musicEnabled = Storage.getString("MUSIC_ENABLED", "true").equals("true");
        soundEnabled = Storage.getString("SOUND_ENABLED", "true").equals("true");
        // With nothing stored, stamina starts at maxStamina, 5 by default; stored text that is not
        // a number makes parseInt throw.
        stamina = Integer.parseInt(Storage.getString("STAMINA", "" + maxStamina));
        selectedSkin = Storage.getString("SELECTED_SKIN", "default");
        rareLootCrateCount = Integer.parseInt(Storage.getString("RARE_LOOT_CRATES", "0"));
        lives = Integer.parseInt(Storage.getString("LIVES", "0"));
        stars = Integer.parseInt(Storage.getString("STARS", "0"));
        controllerType = Integer.parseInt(Storage.getString("CONTROLLER_TYPE", "2"));
    }

    /**
     * Runs once the other managers are set up; stamina above the maximum is cut back and the
     * profile is saved.
     */
    public static void postInit() {
        // For example, a stored stamina of 7 with maxStamina 5 becomes 5 before the save.
        if (stamina > maxStamina) {
            stamina = maxStamina;
        }
        save();
    }

    /**
     * Writes every stored field, so a field changed directly rather than through a setter is kept
     * from here on.
     */
    public static void save() {
        Storage.putString("MUSIC_ENABLED", "" + musicEnabled);
        Storage.putString("SOUND_ENABLED", "" + soundEnabled);
        Storage.putString("STAMINA", "" + stamina);
        Storage.putString("SELECTED_SKIN", selectedSkin);
        Storage.putString("RARE_LOOT_CRATES", "" + rareLootCrateCount);
        Storage.putString("LIVES", "" + lives);
        Storage.putString("STARS", "" + stars);
        Storage.putString("CONTROLLER_TYPE", "" + controllerType);
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        Storage.putString("MUSIC_ENABLED", "" + enabled);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        Storage.putString("SOUND_ENABLED", "" + enabled);
    }

    public static String getSelectedSkin() {
        return selectedSkin;
    }

    public static int getRareLootCrateCount() {
        return rareLootCrateCount;
    }

    public static int getLives() {
        return lives;
    }

    public static void addLives(int count) {
        lives += count;
        Storage.putString("LIVES", "" + lives);
    }

    public static int getStars() {
        return stars;
    }

    public static void addStars(int count) {
        stars += count;
        Storage.putString("STARS", "" + stars);
    }

    public static void useStars(int count) {
        // The count is not checked against stars, so 3 stars minus 5 leaves -2, and that value is
        // stored.
        stars -= count;
        Storage.putString("STARS", "" + stars);
    }
}
