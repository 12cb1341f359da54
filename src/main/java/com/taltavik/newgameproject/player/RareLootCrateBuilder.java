/*
 * Holds a static recharge deadline for the rare loot crate in epoch millis, saved as a string
 * under one Storage key where "-1" means no recharge. loadRechargeState reads it back, defaulting
 * to 24 hours from now when nothing is stored, and turns recharge on whenever the player has no
 * crates.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class RareLootCrateBuilder {
    public static long rechargeDestTime = 0;
    public static boolean rechargeActive = false;

    public static void preload() {

    }
    public static void reset() {

        rechargeDestTime = 0;
        rechargeActive = false;
    }
    public static long getRechargeDestTime() {
        return rechargeDestTime;
    }

    /**
     * Once the deadline has passed the difference is negative, and Time.formatDuration gets it as
     * is.
     */
    public static String getRemainingTimeText() {
        return Time.formatDuration(getRechargeDestTime() - PlatformService.currentTimeMillis());
    }

    public static void loadRechargeState() {
        String rechargeTimeString = Storage.getString("rarelootCrateRechargeDestTime", (PlatformService.currentTimeMillis() + 1000*60*60*24) +"");
        if (rechargeTimeString.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeDestTime = Long.parseLong(rechargeTimeString);
        }
        // With no crates, the current rechargeDestTime is written back and recharge is turned on.
        // If the stored value was "-1", what gets written is the previous in-memory value, which
        // is 0 after reset.
        if (PlayerProfile.getRareLootCrateCount() < 1) {
            Storage.putString("rarelootCrateRechargeDestTime", rechargeDestTime+"");
            rechargeActive = true;
        }
    }
}
