package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.platform.LoadResources;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry costs of the Ludo / Snakes and Ladders modes, per mode name ("quick", "classic", "vsComputer",
 * "snakesNLadder" ...) and player count: base cost, step of the +/- buttons, limits, the win multiplier and the
 * share of the prize each finishing place gets. Read from jsonFiles/ludo/gameModeCosts.json or the remote entry
 * costs: { mode: { players: { "base", "step", "min", "max", "winMultiplier", "prizeFactors": [..] } } }.
 */
public class GameModeCosts {

    public static final String DATA_FILE = "jsonFiles/ludo/gameModeCosts.json";
    public static JSONObject costs = new JSONObject();

    /** null reads the bundled data file. */
    public static void load(JSONObject json) {
        try {
            if (json == null)
                json = new JSONObject(LoadResources.readTextFile(DATA_FILE));
            costs = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getEntry(String mode, int players) {
        JSONObject forMode = costs.optJSONObject(mode);
        if (forMode == null)
            return new JSONObject();
        JSONObject entry = forMode.optJSONObject("" + players);
        return entry == null ? new JSONObject() : entry;
    }

    public static int getBaseEntryCost(String mode, int players) {
        return getEntry(mode, players).optInt("base", 100);
    }

    public static int getEntryCostStep(String mode, int players) {
        return getEntry(mode, players).optInt("step", 100);
    }

    public static int getMinEntryCost(String mode, int players) {
        return getEntry(mode, players).optInt("min", 100);
    }

    public static int getMaxEntryCost(String mode, int players) {
        return getEntry(mode, players).optInt("max", 5000);
    }

    public static float getWinMultiplier(String mode, int players) {
        return (float) getEntry(mode, players).optDouble("winMultiplier", 1.8);
    }

    /** Share of the prize for a finishing place (1-based); 0 for a place with none. */
    public static float getPrizeFactor(String mode, int players, int rank) {
        JSONArray factors = getEntry(mode, players).optJSONArray("prizeFactors");
        if (factors == null || rank < 1 || rank > factors.length())
            return 0;
        return (float) factors.optDouble(rank - 1, 0);
    }
}
