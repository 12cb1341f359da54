/*
 * Keeps static win-streak tables of SnakeAndLadderMatchMakingInfo and returns the tuning for a
 * given streak. loadMatchMaking fills table from a bundled JSON resource, stripping a "winStreak_"
 * prefix and expanding "a|b" keys, and reset clears everything. getMatchInfo consults
 * overrideTable when it is non-null and otherwise uses getFallbackMatchInfo on table. Nothing in
 * this class fills overrideTable, so it is non-null only if set from outside.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class SnakesAndLadderMatchMakingLogic {
    /**
     * Win streak to SnakeAndLadderMatchMakingInfo; a range key shares one instance across its
     * streaks.
     */
    public static DictionaryKeyValue table;
    public static int minKey = Integer.MAX_VALUE;
    public static int maxKey = Integer.MIN_VALUE;


    public static DictionaryKeyValue overrideTable;
    public static int overrideMinKey = Integer.MIN_VALUE;
    /**
     * Used only by getMatchInfo while overrideTable is non-null; reset sets them to MAX/MIN.
     */
    public static int overrideMaxKey = Integer.MAX_VALUE;

    /**
     * On an override hit, the stored instance is returned. A null or an exception makes it call
     * the fallback with the argument 2 instead of currentWinStreak. Without an override table, the
     * streak is passed to the fallback unchanged.
     */
    public static SnakeAndLadderMatchMakingInfo getMatchInfo(int currentWinStreak) {

        if (overrideTable != null) {
            try {
                int winStreak = (int) Utility.clamp(overrideMinKey, overrideMaxKey, currentWinStreak);
                SnakeAndLadderMatchMakingInfo matchMakingStreakInfo = (SnakeAndLadderMatchMakingInfo) overrideTable.get(winStreak);
                if (matchMakingStreakInfo == null)
                    return getFallbackMatchInfo(2);
                return matchMakingStreakInfo;
            }catch (Exception e){
                return getFallbackMatchInfo(2);
            }
        }

        return getFallbackMatchInfo(currentWinStreak);
    }

    /**
     * Unlike the override path, a null from table.get is returned to the caller. Only an
     * exception, such as a null table, reaches the catch.
     */
    public static SnakeAndLadderMatchMakingInfo getFallbackMatchInfo(int currentWinStreak) {

        try {
            int winStreak = (int) Utility.clamp(minKey, maxKey, currentWinStreak);
            SnakeAndLadderMatchMakingInfo matchMakingStreakInfo = (SnakeAndLadderMatchMakingInfo) table.get(winStreak);
            return matchMakingStreakInfo;
        }catch (Exception e){
            // Reads streak 2 directly; with table null this throws NullPointerException out of the
            // method.
            SnakeAndLadderMatchMakingInfo matchMakingStreakInfo = (SnakeAndLadderMatchMakingInfo) table.get(2);
            return matchMakingStreakInfo;
        }
    }

    /**
     * Resets, then parses, like the other loaders. The first exception is printed and stops
     * parsing, keeping the entries already stored. Each key builds its own
     * SnakeAndLadderMatchMakingInfo, which handles bad fields itself, so a bad tuning value there
     * does not stop the loop.
     */
    public static void loadMatchMaking() {
        minKey = Integer.MAX_VALUE;
        maxKey = Integer.MIN_VALUE;
        table = new DictionaryKeyValue();
        try {
            String json = LoadResources.readTextFile("jsonFiles/ludo/matchMakingSnL.json");
            JSONObject obj = new JSONObject(json);
            Iterator<String> names = obj.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject data = obj.getJSONObject(name);
                // Example: "winStreak_0|2" becomes "0|2" and stores one instance under 0, 1 and 2.
                name=name.replace("winStreak_","");
                SnakeAndLadderMatchMakingInfo matchMakingSnL = new SnakeAndLadderMatchMakingInfo(data);
                // A key is either a single win streak or a "from|to" range
                if (name.contains("|")) {
                    String[] range = name.split("\\|");
                    int min = Integer.parseInt(range[0]);
                    // Only the first and last pieces count. A reversed key such as "4|1" stores
                    // nothing but still moves minKey and maxKey.
                    int max = Integer.parseInt(range[range.length - 1]);
                    if (min < minKey) {
                        minKey = min;
                    }
                    if (max > maxKey) {
                        maxKey = max;
                    }
                    for (int i = 0; i <= max - min; i++) {
                        table.put(min + i, matchMakingSnL);
                    }
                } else {
                    if (Integer.parseInt(name) < minKey) {
                        minKey = Integer.parseInt(name);
                    }

                    if (Integer.parseInt(name) > maxKey) {
                        maxKey = Integer.parseInt(name);
                    }

                    table.put(Integer.parseInt(name), matchMakingSnL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no key parsed, maxKey is still MIN_VALUE. Copying minKey, which is then MAX_VALUE,
        // keeps the bounds from being inverted.
        if (maxKey == Integer.MIN_VALUE) {
            maxKey = minKey;
        }

        Debug.log("match making init");
    }


    /**
     * With table null afterwards, the next getMatchInfo throws NullPointerException from the
     * fallback's catch until loadMatchMaking runs again.
     */
    public static void reset() {
        minKey = Integer.MAX_VALUE;
        maxKey = Integer.MIN_VALUE;
        overrideMinKey = Integer.MAX_VALUE;
        overrideMaxKey = Integer.MIN_VALUE;
        table = null;
        overrideTable = null;
    }
}
