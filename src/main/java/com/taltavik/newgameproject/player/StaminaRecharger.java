/*
 * Tracks one five-minute stamina recharge deadline against PlayerProfile.stamina and maxStamina,
 * stored under rechargeKey with "-1" meaning idle. updateRecharge starts a new five-minute window
 * whenever stamina is below max and clears the stored deadline otherwise. loadRechargeState
 * restores the deadline, defaulting to five minutes from now when nothing is stored.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger {
    public static long rechargeDestTime = 0;
    public static boolean rechargeActive = false;
    public static String rechargeKey = "staminaRechargeDestTime";

    public static void preload() {

    }
    public static void reset() {

        rechargeDestTime = 0;
        rechargeActive = false;
        // Restores the default key as well, since rechargeKey is a mutable static field.
        rechargeKey = "staminaRechargeDestTime";
    }
    public static long getRechargeDestTime() {
        return rechargeDestTime;
    }

    public static String getRemainingTimeText() {

        // The millisecond difference is converted by Time.toSeconds and cast to int, so any
        // fraction of a second is dropped.
        return Time.formatSeconds((int) Time.toSeconds(getRechargeDestTime() - PlatformService.currentTimeMillis()));
    }


    public static boolean isRecharging() {
        return rechargeActive;
    }


    public static void loadRechargeState() {
        // 5 * 1000 * 60 is 300000 ms, the same five-minute window that startRecharge uses.
        String rechargeTimeString = Storage.getString(rechargeKey, (PlatformService.currentTimeMillis() + 5 * 1000 * 60) + "");
        if (rechargeTimeString.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeDestTime = Long.parseLong(rechargeTimeString);
        }
        // Below max stamina the deadline is written back and recharge forced on. After a stored
        // "-1", what gets written is the previous in-memory value, which is 0 after reset.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            Storage.putString(rechargeKey, rechargeDestTime + "");
            rechargeActive = true;
        }
    }

    /**
     * Each call while stamina is below max moves the deadline to five minutes from now, rather
     * than keeping the one already running.
     */
    public static void updateRecharge() {

        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            startRecharge();
        } else {
            Storage.putString(rechargeKey,"-1");
            rechargeActive = false;
        }
    }

    /**
     * This guard repeats the check in updateRecharge, so a direct call at full stamina does not
     * start a recharge.
     */
    public static void startRecharge() {
        if (PlayerProfile.stamina >= PlayerProfile.maxStamina)
            return;

        rechargeDestTime = PlatformService.currentTimeMillis() + 5 * 1000 * 60;
        Storage.putString(rechargeKey, rechargeDestTime + "");
        rechargeActive = true;
    }
}
