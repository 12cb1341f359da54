package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

/**
 * Counts the skills the player has unlocked, kept in storage under "SKILLS_UNLOCKED".
 */
public class SkillsTracker {
    public static int skillsUnlocked = 0;

    public static void init() {
        skillsUnlocked = Integer.parseInt(Storage.getString("SKILLS_UNLOCKED", "0"));
    }
}
