package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

import java.util.ArrayList;

/**
 * The names of the achievements the player has unlocked, kept in storage as one comma-separated
 * text.
 */
public class AchievementsStorageClass {
    public static ArrayList<String> unlockedAchievements = new ArrayList<>();

    public static void init() {
        unlockedAchievements.clear();
        String stored = Storage.getString("ACHIEVEMENTS", "");
        for (String name : stored.split(",")) {
            if (!name.equals("")) {
                unlockedAchievements.add(name);
            }
        }
    }
}
