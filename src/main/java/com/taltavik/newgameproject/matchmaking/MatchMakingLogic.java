/*
 * Keeps static win-streak tables of MatchMakingStreakInfo and resolves the opponent setup for the
 * streak returned by PlayerDataCarromGame.getStreak. loadMatchMaking fills table from a bundled
 * JSON resource, loadOverrideMatchMaking fills overrideTable from a given object, and reset clears
 * both. Keys lose a "winStreak_" prefix, and "a|b" keys are expanded to one entry per streak.
 * getMatchInfo tries overrideTable when present and falls to getFallbackMatchInfo on any
 * exception. lowerDifficulty and difficultyRank order difficulty labels by substring.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class MatchMakingLogic {
    /**
     * Win streak to MatchMakingStreakInfo; range keys share one instance across all the streaks
     * they cover.
     */
    public static DictionaryKeyValue table;
    public static int minKey = Integer.MAX_VALUE;
    public static int maxKey = Integer.MIN_VALUE;


    public static DictionaryKeyValue overrideTable;
    public static int overrideMinKey = Integer.MIN_VALUE;
    /**
     * loadOverrideMatchMaking replaces these starting values before it fills overrideTable, and a
     * non-null overrideTable is what makes getMatchInfo read them.
     */
    public static int overrideMaxKey = Integer.MAX_VALUE;

    /**
     * Fetches the streak itself, so the player count is the only input. A null for the streak, or
     * a failed cast, throws inside the try and moves to the fallback. A null for the player count
     * is returned as is.
     */
    public static MatchMakingInfo getMatchInfo(int playerCount) {
        int currentWinStreak = PlayerDataCarromGame.getStreak();

        if (overrideTable != null) {
            try {
                int winStreak = (int) Utility.clamp(overrideMinKey, overrideMaxKey, currentWinStreak);
                MatchMakingStreakInfo matchMakingStreakInfo = (MatchMakingStreakInfo) overrideTable.get(winStreak);
                return (MatchMakingInfo) matchMakingStreakInfo.infoByPlayerCount.get(playerCount);
            }catch (Exception e){
                return getFallbackMatchInfo(playerCount);
            }
        }

        return getFallbackMatchInfo(playerCount);
    }

    public static MatchMakingInfo getFallbackMatchInfo(int playerCount) {
        int currentWinStreak = PlayerDataCarromGame.getStreak();

        try {
            int winStreak = (int) Utility.clamp(minKey, maxKey, currentWinStreak);
            MatchMakingStreakInfo matchMakingStreakInfo = (MatchMakingStreakInfo) table.get(winStreak);
            return (MatchMakingInfo) matchMakingStreakInfo.infoByPlayerCount.get(playerCount);
        }catch (Exception e){
            // Reads streak 2 directly with no further guard, so a null table, or a table without a
            // usable entry under 2, makes this throw out of the method.
            return (MatchMakingInfo)((MatchMakingStreakInfo)table.get(2)).infoByPlayerCount.get(playerCount);
        }
    }

    /**
     * Returns whichever label ranks lower. On a tie, including two unrecognised labels,
     * opponentRank wins. Example: "medium" and "easyBot" rank 3 and 2, so "easyBot" is returned. A
     * null label throws NullPointerException.
     */
    public static String lowerDifficulty(String preference, String opponentRank) {
        int difficulty1 = difficultyRank(preference);
        int difficulty2 = difficultyRank(opponentRank);
        if (difficulty1 < difficulty2) {
            return preference;
        } else {
            return opponentRank;
        }

    }

    /**
     * Case-insensitive substring checks run in order, and the first match wins: "EasyMedium" ranks
     * 2.
     */
    public static int difficultyRank(String rank) {
        if (rank.toLowerCase().contains("dumb")) {
            return 1;
        }
        if (rank.toLowerCase().contains("easy")) {
            return 2;
        }
        if (rank.toLowerCase().contains("medium")) {
            return 3;
        }
        // Checked before "hard", which it also contains
        if (rank.toLowerCase().contains("veryhard")) {
            return 5;
        }
        if (rank.toLowerCase().contains("hard")) {
            return 4;
        }

        // Unrecognised labels rank 1, the same as "dumb", so they count as the easiest.
        return 1;
    }

    /**
     * Resets the bounds and replaces table, then parses. The first exception is printed and stops
     * parsing, and entries already stored are kept. When nothing parses, both bounds end at
     * MAX_VALUE.
     */
    public static void loadMatchMaking() {
        minKey = Integer.MAX_VALUE;
        maxKey = Integer.MIN_VALUE;
        table = new DictionaryKeyValue();
        try {
            String json = LoadResources.readTextFile("jsonFiles/ludo/matchMaking.json");
            JSONObject obj = new JSONObject(json);
            Iterator<String> names = obj.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject data = obj.getJSONObject(name);
                // The prefix is stripped before parsing, so "winStreak_3|5" and "3|5" are read
                // alike, and MatchMakingStreakInfo receives the stripped name.
                name=name.replace("winStreak_","");
                MatchMakingStreakInfo info = new MatchMakingStreakInfo(name, data);
                // A key is either a single win streak or a "from|to" range
                if (name.contains("|")) {
                    String[] range = name.split("\\|");
                    int min = Integer.parseInt(range[0]);
                    // Only the first and last pieces count. A reversed key like "5|3" stores
                    // nothing but still moves the bounds.
                    int max = Integer.parseInt(range[range.length - 1]);
                    if (min < minKey) {
                        minKey = min;
                    }
                    if (max > maxKey) {
                        maxKey = max;
                    }
                    // Example: "3|5" stores one info object under 3, 4 and 5.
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

        if (maxKey == Integer.MIN_VALUE) {
            maxKey = minKey;
        }

        Debug.log("match making init");
    }

    /**
     * Mirrors loadMatchMaking on a supplied object, writing overrideTable and its bounds.
     * overrideTable is non-null afterwards even if parsing fails or the object is null, so
     * getMatchInfo keeps trying it until reset runs.
     */
    public static void loadOverrideMatchMaking(JSONObject overrideMatchMaking) {
        overrideMinKey = Integer.MAX_VALUE;
        overrideMaxKey = Integer.MIN_VALUE;
        overrideTable = new DictionaryKeyValue();

        try {
            JSONObject obj = overrideMatchMaking;
            Iterator<String> names = obj.keys();

            while (names.hasNext()) {
                String name = names.next();
                JSONObject data = obj.getJSONObject(name);
                name=name.replace("winStreak_","");
                 MatchMakingStreakInfo matchMaking = new MatchMakingStreakInfo(name, data);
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

    /**
     * After this, getMatchInfo goes straight to the fallback, and the fallback throws
     * NullPointerException until loadMatchMaking runs again.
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
