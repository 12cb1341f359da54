/*
 * Keeps static win-streak lookup tables of MatchMakingStreakEntryAmountIInfo and answers lookups
 * by player count and streak. loadEntryAmounts fills table from a bundled JSON resource, and
 * loadOverrideEntryAmounts fills overrideTable from a supplied object. Both expand "from|to" keys
 * into one entry per streak and track the smallest and largest streak seen. getEntryAmountInfo
 * tries overrideTable once it is non-null and drops to getFallbackEntryAmountInfo on any
 * exception. A lookup before loadEntryAmounts throws NullPointerException from the fallback's
 * catch block.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class MatchMakingEntryAmountLogic {
    /**
     * Win streak to MatchMakingStreakEntryAmountIInfo; a range key stores the same instance under
     * every streak it spans.
     */
    public static DictionaryKeyValue table;
    /**
     * These start at the opposite extremes so that the first parsed key replaces both bounds.
     */
    public static int minKey = Integer.MAX_VALUE;
    public static int maxKey = Integer.MIN_VALUE;


    public static DictionaryKeyValue overrideTable;
    /**
     * These start wide, unlike the table's bounds, but loadOverrideEntryAmounts resets them to
     * MAX/MIN before filling overrideTable, and only then does getEntryAmountInfo read them.
     */
    public static int overrideMinKey = Integer.MIN_VALUE;
    public static int overrideMaxKey = Integer.MAX_VALUE;


    /**
     * The streak goes through Utility.clamp with the override bounds before lookup. A null for the
     * streak, or a failed cast, throws inside the try and sends the call to the fallback with the
     * same arguments. A null for the player count is returned as is.
     */
    public static MatchMakingEntryAmountInfo getEntryAmountInfo(int playerCount, int currentWinStreak) {
        if (overrideTable != null) {
            try {
                int winStreak = (int) Utility.clamp(overrideMinKey, overrideMaxKey, currentWinStreak);
                MatchMakingStreakEntryAmountIInfo matchMakingStreakInfo = (MatchMakingStreakEntryAmountIInfo) overrideTable.get(winStreak);
                return (MatchMakingEntryAmountInfo) matchMakingStreakInfo.infoByPlayerCount.get(playerCount);
            }catch (Exception e){
                return getFallbackEntryAmountInfo(playerCount,currentWinStreak);
            }
        }

        return getFallbackEntryAmountInfo(playerCount,currentWinStreak);
    }

    /**
     * Reads table for the streak. If anything throws, the catch copies table's keys into an int
     * array, sorts them ascending and uses index 0, so with keys 0 to 10 a failed lookup answers
     * with the data stored under 0. The catch has no guard of its own: a null table throws
     * NullPointerException, and an empty one throws ArrayIndexOutOfBoundsException on
     * nearestKey[0].
     */
    public static MatchMakingEntryAmountInfo getFallbackEntryAmountInfo(int playerCount, int currentWinStreak) {
        try {
            int winStreak = (int) Utility.clamp(minKey, maxKey, currentWinStreak);
            MatchMakingStreakEntryAmountIInfo matchMakingStreakInfo = (MatchMakingStreakEntryAmountIInfo) table.get(winStreak);
            return (MatchMakingEntryAmountInfo) matchMakingStreakInfo.infoByPlayerCount.get(playerCount);
        }catch (Exception e){
            //Fall back to the lowest loaded win streak
            Object[] keys =  table.getAllKeys();
            int[] nearestKey =new  int[keys.length];
            for (int i = 0; i < nearestKey.length; i++) {
                nearestKey[i] = (Integer) keys[i];
            }
            Arrays.sort(nearestKey);
            MatchMakingStreakEntryAmountIInfo matchMakingStreakInfo = (MatchMakingStreakEntryAmountIInfo) table.get(nearestKey[0]);
            return (MatchMakingEntryAmountInfo) matchMakingStreakInfo.infoByPlayerCount.get(playerCount);
        }
    }

    /**
     * Resets both bounds and replaces table before parsing, so a reload drops the old entries. Any
     * exception, such as a missing resource, bad JSON or a non-numeric key, is printed and ends
     * parsing, and the keys already stored are kept.
     */
    public static void loadEntryAmounts() {
        minKey = Integer.MAX_VALUE;
        maxKey = Integer.MIN_VALUE;
        table = new DictionaryKeyValue();
        try {
            String json = LoadResources.readTextFile("jsonFiles/ludo/matchMakingEntryAmount.json");
            JSONObject obj = new JSONObject(json);
            Iterator<String> names = obj.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject data = obj.getJSONObject(name);
                MatchMakingStreakEntryAmountIInfo info = new MatchMakingStreakEntryAmountIInfo(name, data);
                // A key is either a single win streak or a "from|to" range
                if (name.contains("|")) {
                    String[] range = name.split("\\|");
                    int min = Integer.parseInt(range[0]);
                    // Only the first and last pieces are used, so in "3|5|7" the middle piece is
                    // ignored. A reversed key such as "7|3" stores nothing, yet it still moves
                    // minKey and maxKey.
                    int max = Integer.parseInt(range[range.length - 1]);
                    if (min < minKey) {
                        minKey = min;
                    }
                    if (max > maxKey) {
                        maxKey = max;
                    }
                    // Example: "3|5" stores the same info object under 3, 4 and 5.
                    for (int i = 0; i <= max - min; i++) {
                        table.put(min + i, info);
                    }
                } else {
                    if (Integer.parseInt(name) < minKey) {
                        minKey = Integer.parseInt(name);
                    }

                    if (Integer.parseInt(name) > maxKey) {
                        maxKey = Integer.parseInt(name);
                    }

                    table.put(Integer.parseInt(name), info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no key was parsed, maxKey is still MIN_VALUE. Copying minKey, which is then
        // MAX_VALUE, leaves both bounds equal instead of inverted.
        if (maxKey == Integer.MIN_VALUE) {
            maxKey = minKey;
        }

        Debug.log("match making init");
    }

    /**
     * Uses the same parsing as loadEntryAmounts, but reads the given object and writes
     * overrideTable and its bounds. A null info fails at keys() and is caught like any other
     * failure. overrideTable is non-null afterwards even when parsing fails, so from then on
     * getEntryAmountInfo tries it first and reaches table only through the exception path.
     */
    public static void loadOverrideEntryAmounts(JSONObject info) {
        overrideMinKey = Integer.MAX_VALUE;
        overrideMaxKey = Integer.MIN_VALUE;
        overrideTable = new DictionaryKeyValue();

        try {
            JSONObject obj = info;
            Iterator<String> names = obj.keys();

            while (names.hasNext()) {
                String name = names.next();
                JSONObject data = obj.getJSONObject(name);
                MatchMakingStreakEntryAmountIInfo matchMaking = new MatchMakingStreakEntryAmountIInfo(name, data);
                if (name.contains("|")) {
                    String[] range = name.split("\\|");
                    int min = Integer.parseInt(range[0]);
                    int max = Integer.parseInt(range[range.length - 1]);
                    if (min < overrideMinKey) {
                        overrideMinKey = min;
                    }
                    if (max > overrideMaxKey) {
                        overrideMaxKey = max;
                    }
                    for (int i = 0; i <= max - min; i++) {
                        overrideTable.put(min + i, matchMaking);
                    }
                } else {
                    if (Integer.parseInt(name) < overrideMinKey) {
                        overrideMinKey = Integer.parseInt(name);
                    }

                    if (Integer.parseInt(name) > overrideMaxKey) {
                        overrideMaxKey = Integer.parseInt(name);
                    }

                    overrideTable.put(Integer.parseInt(name), matchMaking);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (overrideMaxKey == Integer.MIN_VALUE) {
            overrideMaxKey = overrideMinKey;
        }

        Debug.log("match making init");
    }

}
