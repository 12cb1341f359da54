/*
 * Keeps the player's premium (type 0) and regular (type 1) currency balances as static floats,
 * writes each change to Storage under "PC", "RC", "SPEND_PC" and "SPEND_RC", and reports spending
 * and earning to analytics. loadBalances reads the stored values back, falling back to initialPc
 * and initialRc. It should run before balances are read or changed, or a later write replaces the
 * stored values with the in-memory ones. When Game.isPremiumUser is set, adding, affordability
 * checks and spending for type 0 are routed to RC through Cost.toRegularCurrency.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

// Currency types: 0 = PC (premium currency), 1 = RC (regular currency), 2 = USD
public class PlayerWallet {

    /**
     * Defaults that loadBalances uses when Storage has no PC or RC value yet.
     */
    public static int initialRc = 0;

    public static int initialPc = 0;

    //Total RC & PC spent
    public static float spentRc = 0;
    public static float spentPc = 0;
    public static float rcBalance;
    public static float pcBalance;


    public static void onReset() {
    }

    /**
     * Like clearBalances, this zeroes only the in-memory balances; Storage keeps the old values
     * until the next add or spend writes them.
     */
    public static void resetBalances() {
        rcBalance = 0;
        pcBalance = 0;
    }

    /**
     * Type 0 amounts are truncated to int before adding, and type 1 amounts are added as they are.
     * Any other type, including USD (2), changes nothing. Example: adding 12.7 PC for a
     * non-premium user raises pcBalance by 12.
     */
    public static void addCurrency(float amount, int currencyType) {
        switch (currencyType) {
            case 0: // PC
                if(Game.isPremiumUser){
                    // premium users receive PC converted into RC
                    float rupees = Cost.toRegularCurrency(amount);
                    // Truncation happens after conversion, so a fractional converted amount is
                    // dropped, not rounded.
                    rcBalance += (int)rupees;
                    Storage.putString("RC", rcBalance+"");
                }else{
                    pcBalance += (int)amount;
                    Storage.putString("PC", pcBalance+"");
                }
                break;
            case 1: // RC
                // Unlike PC, RC keeps its fractional part, which is why balances are floats.
                rcBalance += amount;
                Storage.putString("RC", rcBalance+"");
                break;
        }
    }

    /**
     * For premium users a PC price is converted to RC, and a USD price is compared unchanged
     * against rcBalance. Example: a premium user with rcBalance 5 and a USD price of 10 gets
     * false. A negative amount is never affordable, a USD price for other users always returns
     * true, and unknown types return false.
     */
    public static boolean canAfford(float amount, int currencyType) {

        if(Game.isPremiumUser && currencyType == 0) {
            amount = Cost.toRegularCurrency(amount);
            currencyType = 1;
        }

        if(Game.isPremiumUser && currencyType == 2)
            currencyType = 1;

        if(amount < 0){
            return false;
        }

        switch (currencyType) {
            case 1: // RC
                return amount <= rcBalance;
            case 0: // PC
                return amount <= pcBalance;
            case 2: // USD
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a currencySink analytics event with place, count and currency name. It adds
     * baseGameMode only when the current view is carrom gameplay, and adds level only when that
     * view's director is also level-based. Any exception is printed and swallowed, so tracking
     * cannot break the calling flow.
     */
    public static void trackCurrencySink(String place, float count, String currencyName) {
        try {
            DictionaryKeyValue d = new DictionaryKeyValue();
            d.put("place", place);
            d.put("count", "" + count);
            d.put("currencyName", "" + currencyName);
            GameView currentView = GameManager.currentView;
            String baseGameMode = "NA";
            String level = "NA";
            if (currentView instanceof ViewCarromGamePlay) {
                ViewCarromGamePlay carromGamePlay = ((ViewCarromGamePlay) currentView);
                baseGameMode = carromGamePlay.getModeName();
                if (carromGamePlay.director instanceof CarromDirectorLevelBased) {
                    level = LevelInfo.getCurrentLevel().getLevelName();
                }
            }

            // "NA" marks a value that could not be found, so those keys are left out rather than
            // sent as "NA".
            if (level != null && !level.equals("NA")) {
                d.put("level", level);
            }
            if (baseGameMode != null && !baseGameMode.equals("NA")) {
                d.put("baseGameMode", baseGameMode);
            }
            AnalyticsManager.logEventDefault("currencySink", d, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same event shape as trackCurrencySink, logged as currencySource for currency earned.
     */
    public static void trackCurrencySource(String place, float count, String currencyName) {
        try {
            DictionaryKeyValue d = new DictionaryKeyValue();
            d.put("place", place);
            d.put("count", "" + count);
            d.put("currencyName", "" + currencyName);
            GameView currentView = GameManager.currentView;
            String baseGameMode = "NA";
            String level = "NA";
            if (currentView instanceof ViewCarromGamePlay) {
                ViewCarromGamePlay carromGamePlay = ((ViewCarromGamePlay) currentView);
                baseGameMode = carromGamePlay.getModeName();
                if (carromGamePlay.director instanceof CarromDirectorLevelBased) {
                    level = LevelInfo.getCurrentLevel().getLevelName();
                }
            }
            if (level != null && !level.equals("NA")) {
                d.put("level", level);
            }
            if (baseGameMode != null && !baseGameMode.equals("NA")) {
                d.put("baseGameMode", baseGameMode);
            }
            AnalyticsManager.logEventDefault("currencySource", d, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every type other than 0, including USD, reports the RC balance.
     */
    public static float getBalance(int currencyType) {
        if (currencyType == 0)
            return pcBalance;
        else
            return rcBalance;
    }

    /**
     * Returns null for any other type, so callers that build price text must handle null.
     */
    public static String getCurrencySymbol(int currencyType) {
        if (currencyType == 1)
            return "~";
        else if (currencyType == 2)
            return "USD";
        else if (currencyType == 0)
            return "|";

        return null;
    }


    /**
     * Values are stored as float strings by add and spend; a stored value that does not parse
     * makes Float.parseFloat throw.
     */
    public static void loadBalances() {
        pcBalance = Float.parseFloat(Storage.getString("PC", initialPc + ""));
        rcBalance = Float.parseFloat(Storage.getString("RC", initialRc + ""));

        spentPc = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
        spentRc = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
    }

    /**
     * The match ignores case, and every id other than RC or PC maps to USD (2). A null id throws,
     * because equalsIgnoreCase is called on it.
     */
    public static int currencyTypeOf(String currencyID) {
        if (currencyID.equalsIgnoreCase("RC"))
            return 1;
        else if (currencyID.equalsIgnoreCase("PC"))
            return 0;
        else
            return 2;
    }

    /**
     * For premium users a PC amount is converted to RC and truncated to int. Each balance is
     * clamped at zero after subtracting, while its spent total still grows by the full amount.
     * Example: spending 50 PC with a balance of 30 stores PC as 0 and adds 50 to SPEND_PC. Type 2
     * changes nothing.
     */
    public static void spendCurrency(int amount, int currencyType) {
        if(Game.isPremiumUser && currencyType == 0) {
            amount = (int)Cost.toRegularCurrency(amount);
            currencyType = 1;
        }

        switch (currencyType) {
            case 0: // PC
                // The compound assignment both lowers pcBalance and keeps the new value for the
                // negative check below.
                float newPcBalance = pcBalance -= amount;
                spentPc += amount;
                if(newPcBalance < 0){
                    pcBalance = 0;
                }
                Storage.putString("SPEND_PC", "" + spentPc);
                Storage.putString("PC", "" + pcBalance);
                // The check uses the running total, so once it reaches 80 the gold supply event
                // fires on every later PC spend, not just the first.
                if (spentPc >= 80) {
                    SidePacksManager.triggerEvent("EVENT_GOLD_SUPPLY");
                }

                break;
            case 1: // RC

                rcBalance -= amount;
                spentRc += amount;
                Storage.putString("SPEND_RC", "" + spentRc);
                GameView currentView = GameManager.currentView;
                if (currentView != null) {
                    // Cash spent counts toward ScoreManager only while the current view has viewId
                    // 500.
                    if (currentView.viewId == 500) {
                        ScoreManager.addCashSpent(amount);
                    }
                }
                // Like the PC check, this fires on every RC spend once the total reaches 20000.
                if (spentRc >= 20000) {
                    SidePacksManager.triggerEvent("EVENT_CASH_SUPPLY");
                }
                // Clamping happens after the spent total and the score are updated, so both of
                // those use the full amount.
                if(rcBalance < 0){
                    rcBalance = 0;
                }
                Storage.putString("RC", "" + rcBalance);


                break;
        }
    }

    /**
     * Zeroes only the in-memory balances; stored values stay until the next write.
     */
    public static void clearBalances() {
        pcBalance = 0;
        rcBalance = 0;
    }
}
