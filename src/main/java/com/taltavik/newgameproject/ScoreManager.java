/*
 * Keeps the session's score, cash spent and level start time as shared static fields and sends
 * currency analytics events. initialize clears the score and cash and stamps the start time, while
 * resetScore and startLevelTimer each reset only one of these. The currency is read from and
 * written to the player wallet, and all four public log methods feed one private builder that
 * sends the same four parameters.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The session's score, cash spent and level time, and the analytics events for coins earned and
 * spent. The currency is the regular (RC) balance of the wallet.
 */
public class ScoreManager {
    public static int score = 0;
    public static int cashSpent = 0;
    public static long levelStartTime = 0;

    public static void initialize() {
        score = 0;
        cashSpent = 0;
        levelStartTime = PlatformService.currentTimeMillis();
    }

    public static void resetScore() {
        score = 0;
    }

    public static void addScore(int points) {
        score += points;
    }

    public static void startLevelTimer() {
        levelStartTime = PlatformService.currentTimeMillis();
    }

    public static void addCashSpent(int amount) {
        cashSpent += amount;
    }

    public static int getCurrency() {
        return (int) PlayerWallet.getBalance(1);
    }

    public static void setCurrency(int amount) {
        // Sets the wallet field directly and saves it as text under the "RC" key, so the new
        // amount survives a restart; no analytics event is sent.
        PlayerWallet.rcBalance = amount;
        Storage.putString("RC", "" + PlayerWallet.rcBalance);
    }

    public static void logEvent(String eventName, int amount, String gameMode, String subMode) {
        // The literal "amount" is sent as the place, so these events carry no source or item name.
        log(eventName, "amount", amount, gameMode, subMode);
    }

    public static void logCurrencyEarned(String source, int amount, String gameMode, String subMode) {
        log("currency_earned", source, amount, gameMode, subMode);
    }

    public static void logPurchase(String item, int cost, String gameMode, String subMode) {
        log("currency_spent", item, cost, gameMode, subMode);
    }

    public static void logCurrencySpent(String item, int cost, String levelId) {
        // The level id takes the gameMode slot and subMode is always "NA", so these events share a
        // shape with logPurchase.
        log("currency_spent", item, cost, levelId, "NA");
    }

    /**
     * Every event carries place, amount (as text), gameMode and subMode; an exception is only
     * printed, so a failing analytics call never interrupts the game code that logged it.
     */
    private static void log(String eventName, String place, int amount, String gameMode, String subMode) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", place);
            params.put("amount", "" + amount);
            params.put("gameMode", gameMode);
            params.put("subMode", subMode);
            AnalyticsManager.logEventDefault(eventName, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
