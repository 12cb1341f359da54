package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONObject;

/**
 * How many matches the player may still finish without internet. Each offline match consumes one;
 * at -1 the wallet is empty and the game asks for a connection. The settings come from the remote
 * config key "offlineLevelWallet" (enabled, allowance, minSessionCount, minLevel, levelThreshold,
 * levelId).
 */
public class OfflineLevelWallet {
    public static boolean enabled = true;
    public static int allowance = 3;
    public static int balance = 3;
    /**
     * A changed allowance from remote config waits here until applyPending; 0 when none.
     */
    public static int pendingAllowance = 0;
    public static int minSessionCount = 2;
    public static int minLevel = 5;
    public static int levelThreshold = 10;
    public static String cachedLevelId = "NA";

    public static void init() {
        allowance = Integer.parseInt(Storage.getString("OFFLINE_WALLET_ALLOWANCE", "" + allowance));
        balance = Integer.parseInt(Storage.getString("OFFLINE_WALLET_BALANCE", "" + allowance));
        cachedLevelId = Storage.getString("OFFLINE_WALLET_LEVEL_ID", "NA");
        pendingAllowance = 0;
    }

    /**
     * Reads the settings from remote config. A new allowance becomes pending; with force it is
     * stored as the allowance at once as well.
     */
    public static void refresh(boolean force) {
        String configText = RemoteConfigManager.getStringOrEmpty("offlineLevelWallet");
        if (configText == null || configText.equals("")) {
            return;
        }
        JSONObject config = new JSONObject(configText);
        enabled = config.optBoolean("enabled", enabled);
        minSessionCount = config.optInt("minSessionCount", minSessionCount);
        minLevel = config.optInt("minLevel", minLevel);
        levelThreshold = config.optInt("levelThreshold", levelThreshold);
        cachedLevelId = config.optString("levelId", cachedLevelId);
        Storage.putString("OFFLINE_WALLET_LEVEL_ID", cachedLevelId);
        int newAllowance = config.optInt("allowance", allowance);
        if (newAllowance != allowance) {
            pendingAllowance = newAllowance;
            if (force) {
                allowance = newAllowance;
                Storage.putString("OFFLINE_WALLET_ALLOWANCE", "" + allowance);
            }
        }
    }

    public static int getBalance() {
        return balance;
    }

    public static void consume() {
        balance--;
        Storage.putString("OFFLINE_WALLET_BALANCE", "" + balance);
    }

    /**
     * Applies a pending allowance to the balance, once.
     */
    public static void applyPending() {
        if (pendingAllowance > 0) {
            allowance = pendingAllowance;
            balance = pendingAllowance;
            pendingAllowance = 0;
            Storage.putString("OFFLINE_WALLET_ALLOWANCE", "" + allowance);
            Storage.putString("OFFLINE_WALLET_BALANCE", "" + balance);
        }
    }

    /**
     * Fills the wallet up to the allowance again.
     */
    public static void reset() {
        balance = allowance;
        Storage.putString("OFFLINE_WALLET_BALANCE", "" + balance);
    }
}
