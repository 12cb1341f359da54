/*
 * Holds one player's profile, match statistics, streaks, power-ups, skins and rank as static state
 * shared by every caller. Most values are read from Storage as strings by loadPlayerData and
 * written back under their own key when a setter or increment changes them. loadPlayerData must
 * run first: it builds the striker glow map, the power-up map, the fake-name pools and the rank
 * table, which getStrikerGlowAnim, getRandomStrikerSkin, getPowerUpCount and updateRankIndex read.
 * Win and loss handlers move the carrom and SnL streaks, floor them on a loss through
 * findStreakReward against JSON reward tables, and then recompute rankIndex from wins.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.CarromSessionData;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Every member is static, so the state lives on the class rather than on an instance.
 */
public class PlayerDataCarromGame {
    /**
     * loadPlayerData does not load this value; at its default 0, isOnlineThresholdReached is true
     * for any non-negative session count.
     */
    public static int onlineSessionsThreshold;

    public static int totalOnlineSessions;
    public static int totalGamesPlayed;

    public static int totalOnlineSessionsWon;
    public static AIData aiData;
    /**
     * Keys are either a single streak value or an inclusive "min-max" range, each mapped to the
     * lowest streak a loss may leave; while null, the loss handlers skip that floor.
     */
    public static JSONObject streakRewardsCarrom;
    public static JSONObject streakRewardsSnl;

    /**
     * Integer counts per power-up name, filled by loadPowerUps and stored under "powerUp_" plus
     * the name; names it has no entry for read as 0.
     */
    public static DictionaryKeyValue powerUps;
    public static int fullCarromGamesPlayed;

    /**
     * The parsed rank file as read by parseRankJson, with keys "1" to "n".
     */
    public static JSONObject playerRankJson;

    /**
     * Integer keys from 1 upward mapped to PlayerRankInfoCarrom rows; updateRankIndex looks them
     * up with int indexes that box to the same keys.
     */
    public static DictionaryKeyValue playerRanks;

    public static String[] maleFakeNames;
    public static String[] femaleFakeNames;

    /**
     * Built from the fake-name file in loadPlayerData; while null, getRandomMaleName falls back to
     * a generated "Player" name.
     */
    public static NumberPool maleNamePool; //Pool for random name generation
    public static NumberPool femaleNamePool;

    /**
     * getDefaultLimit returns the literal 20, not this field, so changing it does not change that
     * getter.
     */
    public static int defaultLimit = 20;
    public static int kills;
    public static int deaths;

    public static int wins;
    public static int totalWins;
    public static int losses;
    /**
     * Carrom streak, loaded with default 1; the win and loss handlers never leave it at 0, turning
     * 0 into 1 on a win and into -1 on a loss.
     */
    public static int streak;
    public static int streakSnL;
    public static int snakes;
    public static int ladders;
    public static int winsSnL;
    public static int lossesSnL;
    /**
     * Consecutive carrom wins, set to 0 on every carrom loss; bestWinStreakCarrom keeps the
     * highest value it has reached.
     */
    public static int winStreakCarrom;
    public static int bestWinStreakCarrom;
    /**
     * loadLastPlayedMode uses 2 when nothing is stored.
     */
    public static int lastPlayedMode;

    public static String playerName;
    public static String avatar;
    public static String country;
    public static boolean isLuckyShotAvailable;
    public static boolean shouldResetBoard = false;
    public static boolean tutorialDone = false;

    /**
     * Highest carrom streak reached, stored under "maxReachedStreakLudo"; the loss handlers read
     * it back from Storage to pick the streak floor.
     */
    public static int maxReachedStreakLudo = 0;
    public static int maxReachedStreakSnl = 0;
    /**
     * 1-based key into playerRanks, recomputed by updateRankIndex after each counted win or loss.
     */
    public static int rankIndex = 1;

    public static String equippedDiceSkin;
    public static String equippedBoardSkin;

    public static boolean boardSkinEnabled;
    /**
     * Skin that was equipped before previewBoardSkin; null means no preview is waiting to be
     * undone.
     */
    public static String previousBoardSkin = null;

    public static boolean isTrialAvailable;

    public static DictionaryKeyValue strikerGlowAnims;
    public static String defaultStrikerSkin = "striker1";

    /**
     * Takes defaultStrikerSkin's value when the class initialises; loadPlayerData later reloads
     * both fields from Storage.
     */
    public static String strikerSkin = defaultStrikerSkin;

    public static String defaultDifficulty = "3-even";
    // Online sessions a new player plays without the queen (remote "sessionsWithoutQueen").
    public static int sessionsWithoutQueen = 0;

    /**
     * Kept at 0 or above by consumeGoldenShots and saved on every change; getGoldenShots reloads
     * it from Storage on each call.
     */
    public static int goldenShotsRemaining = 0;

    /**
     * Maps each striker skin key to the id that PlatformService.stringToId gives for its glow
     * animation; several skins share one, e.g. striker1, striker3, striker11 and striker20 all use
     * power1. getStrikerGlowAnim throws for a key not put here, and getRandomStrikerSkin draws
     * only from these keys.
     */
    public static void initStrikerGlowAnims() {
        // A fresh map on each call, so repeated loads do not keep stale entries.
        strikerGlowAnims = new DictionaryKeyValue();

        strikerGlowAnims.put("striker1", PlatformService.stringToId("power1"));
        strikerGlowAnims.put("striker2", PlatformService.stringToId("power2"));
        strikerGlowAnims.put("striker3", PlatformService.stringToId("power1"));
        strikerGlowAnims.put("striker4", PlatformService.stringToId("power4"));
        strikerGlowAnims.put("striker5", PlatformService.stringToId("power5"));
        strikerGlowAnims.put("striker6", PlatformService.stringToId("power6"));
        strikerGlowAnims.put("striker7", PlatformService.stringToId("power7"));
        strikerGlowAnims.put("striker8", PlatformService.stringToId("power8"));
        strikerGlowAnims.put("striker9", PlatformService.stringToId("power9"));
        strikerGlowAnims.put("striker10", PlatformService.stringToId("power10"));

        strikerGlowAnims.put("striker11", PlatformService.stringToId("power1"));
        strikerGlowAnims.put("striker12", PlatformService.stringToId("power14"));
        strikerGlowAnims.put("striker13", PlatformService.stringToId("power13"));
        strikerGlowAnims.put("striker14", PlatformService.stringToId("power14"));
        strikerGlowAnims.put("striker15", PlatformService.stringToId("power15"));
        strikerGlowAnims.put("striker16", PlatformService.stringToId("power16"));
        strikerGlowAnims.put("striker17", PlatformService.stringToId("power17"));
        strikerGlowAnims.put("striker18", PlatformService.stringToId("power18"));
        strikerGlowAnims.put("striker19", PlatformService.stringToId("power19"));
        strikerGlowAnims.put("striker20", PlatformService.stringToId("power1"));

        strikerGlowAnims.put("striker21", PlatformService.stringToId("power21"));
        strikerGlowAnims.put("striker22", PlatformService.stringToId("power22"));
        strikerGlowAnims.put("striker23", PlatformService.stringToId("power23"));
        strikerGlowAnims.put("striker24", PlatformService.stringToId("power24"));
        strikerGlowAnims.put("striker25", PlatformService.stringToId("power25"));
        strikerGlowAnims.put("striker26", PlatformService.stringToId("power26"));
        strikerGlowAnims.put("striker27", PlatformService.stringToId("power27"));
        strikerGlowAnims.put("striker28", PlatformService.stringToId("power28"));
        strikerGlowAnims.put("striker29", PlatformService.stringToId("power29"));
        strikerGlowAnims.put("striker30", PlatformService.stringToId("power30"));

        strikerGlowAnims.put("striker31", PlatformService.stringToId("power31"));
        strikerGlowAnims.put("striker32", PlatformService.stringToId("power32"));
        strikerGlowAnims.put("striker33", PlatformService.stringToId("power33"));
        strikerGlowAnims.put("striker34", PlatformService.stringToId("power34"));

        strikerGlowAnims.put("striker35", PlatformService.stringToId("power17"));
        strikerGlowAnims.put("striker36", PlatformService.stringToId("power7"));
        strikerGlowAnims.put("striker37", PlatformService.stringToId("power13"));
        strikerGlowAnims.put("striker38", PlatformService.stringToId("power21"));
        strikerGlowAnims.put("striker39", PlatformService.stringToId("power10"));
        strikerGlowAnims.put("striker40", PlatformService.stringToId("power7"));
        strikerGlowAnims.put("striker41", PlatformService.stringToId("power5"));
        strikerGlowAnims.put("striker42", PlatformService.stringToId("power27"));
        strikerGlowAnims.put("striker43", PlatformService.stringToId("power31"));
    }

    /**
     * Returns rank 1 when sessionMode is 1 and the player id is 1 or 3, otherwise the current
     * rankIndex; for example (1, 3) gives 1 while (2, 3) gives getRankIndex().
     */
    public static int resolveRankIndex(int sessionMode, int currentPlayerID) {
        return (sessionMode == 1 && (currentPlayerID == 1 || currentPlayerID == 3))
                ? 1 : getRankIndex();
    }

    /**
     * Only the default is changed and saved; strikerSkin keeps its value, and getRandomStrikerSkin
     * excludes the new default from its picks.
     */
    public static void setDefaultStrikerSkin(String glowType) {
        defaultStrikerSkin = glowType;

        Storage.putString("DEFAULT_STRIKER_SKIN", glowType);
    }

    public static void setLuckyShotAvailable(boolean available) {
        isLuckyShotAvailable = available;
        // Concatenation stores "true" or "false", which loadLuckyShot and loadPlayerData turn back
        // into a boolean with Boolean.parseBoolean.
        Storage.putString("isLuckyShotAvailable", isLuckyShotAvailable + "");
    }

    /**
     * powerUps must already be built by loadPowerUps, since a call on a null map throws; an absent
     * key yields 0.
     */
    public static int getPowerUpCount(String key) {
        Integer count = (Integer) powerUps.get(key);
        return count != null ? count : 0;
    }

    public static void setLastPlayedMode(int mode) {
        lastPlayedMode = mode;
        Storage.putString("lastPlayedMode", lastPlayedMode + "");
    }

    /**
     * When the pool is null, returns "Player" followed by a number from randomIntInRange(100,
     * 200).
     */
    public static String getRandomFemaleName() {
        if (femaleNamePool != null) {
            return (String) femaleNamePool.getNext();
        } else {
            // fallback
            return "Player" + PlatformService.randomIntInRange(100, 200);
        }
    }


    public static void setPlayerName(String playerName) {
        PlayerDataCarromGame.playerName = playerName;
        Storage.putString("name", playerName);
    }

    public static String getRandomMaleName() {
        if (maleNamePool != null) {
            return (String) maleNamePool.getNext();
        } else {
            // fallback
            return "Player" + PlatformService.randomIntInRange(100, 200);
        }
    }


    public static void setShouldResetBoard(boolean shouldReset) {
        shouldResetBoard = shouldReset;
        Storage.putString("shouldResetBoard", shouldResetBoard + "");
    }

    /**
     * Copies every glow-map key into a list, removes the current default skin and striker1 (the
     * same key when the default is striker1), then picks one at random. With all 43 keys and
     * default striker5, 41 candidates remain; at least one key must remain for randomIndex to have
     * a range.
     */
    public static String getRandomStrikerSkin() {

        Object[] keys = strikerGlowAnims.getAllKeys();

        ArrayList validKeys = new ArrayList();
        for (int i = 0; i < keys.length; i++)
            validKeys.add((String) keys[i]);

        validKeys.remove(defaultStrikerSkin);
        validKeys.remove("striker1");
        return (String) validKeys.get(PlatformService.randomIndex(validKeys.size()));
    }

    public static void setStrikerSkin(String style) {
        PlayerDataCarromGame.strikerSkin = style;
        Storage.putString("STRIKER_SKIN", style);
    }

    /**
     * Reads the stored flag with "false" as the default when nothing has been saved.
     */
    public static boolean loadShouldResetBoard() {
        shouldResetBoard = Boolean.parseBoolean(Storage.getString("shouldResetBoard", "false"));
        return shouldResetBoard;
    }

    /**
     * Remembers the current skin so restorePreviousBoardSkin can put it back; nothing is written
     * to Storage, so a restart loads the last equipped skin. A second preview before a restore
     * records the first preview skin as the previous one.
     */
    public static void previewBoardSkin(String skinName) {

        boardSkinEnabled = true;
        previousBoardSkin = getEquippedBoardSkin();
        equippedBoardSkin = skinName;
    }

    public static int getSnakes() {
        return snakes;
    }

    public static void completeTutorial() {
        // The flag is set and stored before the analytics call, so an exception from logging,
        // which is only printed, cannot undo it.
        tutorialDone = true;
        Storage.putString("tutorialDone", tutorialDone + "");
        try {
            AnalyticsManager.logEventDefault("TutorialComplete",
                    new com.taltavik.riextensions.utilities.DictionaryKeyValue(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStreak() {
        return streak;
    }

    /**
     * Comma-separated level ids, compared after trimming with the current location's levelId in
     * isEligibleForOffer.
     */
    public static String eligibleModes;

    /**
     * Inclusive "min-max" range of 1-based levels; setLevelRangeAndModes must set both strings
     * before isEligibleForOffer reads them.
     */
    public static String levelRange;

    /**
     * For gameType 2, the current level index plus one must fall in levelRange, e.g. "5-10" with
     * index 4 gives level 5, which is eligible. For gameType 1 with sessionMode 2 and a current
     * location, eligibility means one trimmed entry of eligibleModes equals the levelId as text,
     * so "3, 7" matches levelId 7. Any other case returns false.
     */
    public static boolean isEligibleForOffer(CarromDirector carromDirector) {
        if (carromDirector.gameType == 2) {
            int currentLevel = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
            int minLevel = Integer.parseInt(levelRange.split("-")[0]);
            int maxLevel = Integer.parseInt(levelRange.split("-")[1]);
            if (currentLevel >= minLevel && currentLevel <= maxLevel) {
                return true;
            }

        } else if (carromDirector.gameType == 1
                && CarromDirector.sessionMode == 2 && CarromSessionData.currentLocation != null) {
            String[] eligibleModesList = eligibleModes.split(",");
            for (int i = 0; i < eligibleModesList.length; i++) {
                if (eligibleModesList[i].trim().equals("" + CarromSessionData.currentLocation.levelId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getStreakSnL() {
        return streakSnL;
    }


    /**
     * Held in memory only; nothing here saves or loads it.
     */
    public static int matchCounter;

    public static void incrementMatchCounter() {
        matchCounter++;
    }

    /**
     * Throws instead of returning a default, so callers must pass a skin key that
     * initStrikerGlowAnims registered.
     */
    public static int getStrikerGlowAnim(String glowType) {
        Integer animID = (Integer) strikerGlowAnims.get(glowType);
        if (animID == null) {
            throw new RuntimeException("Striker glow anim not found for skin: " + glowType);
        }
        return animID;
    }


    public static String getStrikerSkin() {
        return strikerSkin;
    }

    /**
     * A config without "-" is a plain number. Otherwise it is a comma list of "maxRank-value"
     * pairs, and the first pair whose maxRank is at or above rankIndex gives the value; past every
     * pair, the last value is used. With "3-20,6-25,10-30", rankIndex 5 gives 25 and rankIndex 12
     * gives 30, so pairs must be in ascending maxRank order.
     */
    public static float getConfiguredValue(String config) {
        if (!config.contains("-")) return Float.parseFloat(config); // simple value

        int rankIndex = PlayerDataCarromGame.getRankIndex();
        String[] rules = config.split(",");
        String value = "30";

        for (int i = 0; i < rules.length; i++) {
            String[] parts = rules[i].split("-");
            String rankKey = parts[0].trim();
            value = parts[1].trim();

            int maxRank = Integer.parseInt(rankKey);
            if (rankIndex <= maxRank) {
                return Float.parseFloat(value);
            }
        }
        return Float.parseFloat(value); // fallback last
    }

    public static int getMatchCounter() {
        return matchCounter;
    }

    public static int getWins() {
        return wins;
    }

    /**
     * Integer division truncates, so 2 wins and 1 loss give 66; with no games recorded it returns
     * 0 rather than dividing by zero.
     */
    public static int getWinPercentage() {
        if (PlayerDataCarromGame.wins + PlayerDataCarromGame.losses == 0) return 0;
        return (PlayerDataCarromGame.wins * 100) / (PlayerDataCarromGame.wins + PlayerDataCarromGame.losses);
    }

    public static int getWinStreakCarrom() {
        return winStreakCarrom;
    }


    public static int getWinsSnL() {
        return winsSnL;
    }

    public static boolean isTrialAvailable() {
        return isTrialAvailable;
    }

    public static boolean isOnlineThresholdReached() {
        return totalOnlineSessions >= onlineSessionsThreshold;
    }

    public static void incrementDeaths() {
        deaths = deaths + 1;
        Storage.putString("deaths", deaths + "");
    }

    public static void incrementFullGamesPlayed() {
        fullCarromGamesPlayed = fullCarromGamesPlayed + 1;
        Storage.putString("fullCarromGamesPlayed", fullCarromGamesPlayed + "");
    }

    public static void incrementKills() {
        kills = kills + 1;
        Storage.putString("kills", kills + "");
    }

    public static void incrementLadders() {
        ladders = ladders + 1;
        Storage.putString("ladders", ladders + "");
    }


    /**
     * One rank row: the coin amount and the xp that updateRankIndex compares with wins times 8.
     */
    public static class PlayerRankInfoCarrom {
        public int coins;
        public int xp;

        public PlayerRankInfoCarrom(int coins, int xp) {
            this.coins = coins;
            this.xp = xp;
        }
    }

    /**
     * A carrom loss: the streak drops by 2 only once wins reach LudoPlayer.dumbAIWinsThreshold,
     * then is raised to the floor for the highest streak reached. With streak 5, stored max 8 and
     * rewards {"6-10": 3}, the streak becomes 3; from streak 1 it would be -1 and is raised to 3.
     * The loss is counted and the rank recomputed.
     */
    public static void onCarromLoss() {
        if (PlayerDataCarromGame.getWins() >= LudoPlayer.dumbAIWinsThreshold) {
            streak = streak - 2;
            if (streakRewardsCarrom != null) {
                // Reads the stored maximum, falling back to the current streak when none has been
                // saved.
                int maxReachedRewardLudo = Integer.parseInt(Storage.getString("maxReachedStreakLudo", "" + streak));
                int reward = findStreakReward(streakRewardsCarrom, maxReachedRewardLudo);
                // Keeps the larger of the dropped streak and the floor; an unmatched lookup
                // returns -9999999, so the dropped streak stays.
                streak = streak <= reward ? reward : streak;
            }
        }
        winStreakCarrom = 0;
        // Skipping 0 matches the win handlers, which turn 0 into 1.
        if (streak == 0) streak = -1;
        losses = losses + 1;

        Storage.putString("losses", losses + "");
        Storage.putString("streak", streak + "");
        Storage.putString("winStreakCarrom", winStreakCarrom + "");

        updateRankIndex();

    }

    /**
     * The SnL loss drops the streak by 2 with no wins threshold and then applies the SnL floor in
     * the same way as onCarromLoss; there is no SnL win-streak counter to reset.
     */
    public static void onSnlLoss() {
        lossesSnL = lossesSnL + 1;
        Storage.putString("lossesSnL", lossesSnL + "");
        streakSnL = streakSnL - 2;
        if (streakRewardsSnl != null) {
            int maxReachedRewardSnl = Integer.parseInt(Storage.getString("maxReachedStreakSnl", "" + streakSnL));
            int reward = findStreakReward(streakRewardsSnl, maxReachedRewardSnl);
            streakSnL = streakSnL <= reward ? reward : streakSnL;
        }
        if (streakSnL == 0) streakSnL = -1;
        Storage.putString("streakSnL", streakSnL + "");

        updateRankIndex();
    }

    public static void incrementOnlineSessionsWon() {
        totalOnlineSessionsWon = totalOnlineSessionsWon + 1;
        Storage.putString("totalOnlineSessionsWon", totalOnlineSessionsWon + "");
    }

    /**
     * No clamping here, so a negative amount can take the count below 0, unlike consumePowerUp.
     */
    public static void addPowerUp(String key, int amount) {
        int currentCount = getPowerUpCount(key);
        int updatedCount = currentCount + amount;


        powerUps.put(key, updatedCount);
        Storage.putString("powerUp_" + key, updatedCount + "");
    }

    /**
     * The queen is on the board once the player has played sessionsWithoutQueen online sessions.
     */
    public static boolean isQueenEnabled() {
        return totalOnlineSessions >= sessionsWithoutQueen;
    }

    public static int getMatchesPlayed() {
        return totalGamesPlayed;
    }

    public static int getMatchesWon() {
        return totalWins;
    }

    /**
     * A win against the computer or online: it counts toward the rank (xp is wins * 8).
     */
    public static void addModeWin() {
        wins = wins + 1;
        Storage.putString("wins", wins + "");
        updateRankIndex();
    }

    /**
     * The win side of the streaks, as in onCarromWin: the streak grows (0 becomes 1) and the
     * carrom win streak and its best are kept.
     */
    public static void updateWinStreak() {
        streak = streak + 1;
        if (streak == 0) {
            streak = 1;
        }
        winStreakCarrom = winStreakCarrom + 1;
        if (winStreakCarrom > bestWinStreakCarrom) {
            bestWinStreakCarrom = winStreakCarrom;
            Storage.putString("bestWinStreakCarrom", bestWinStreakCarrom + "");
        }
        if (streak > maxReachedStreakLudo) {
            maxReachedStreakLudo = streak;
            Storage.putString("maxReachedStreakLudo", maxReachedStreakLudo + "");
        }
        Storage.putString("streak", streak + "");
        Storage.putString("winStreakCarrom", winStreakCarrom + "");
    }

    /**
     * The loss side of the streaks, as in onCarromLoss: the carrom win streak ends and, for players
     * past the AI win threshold, the streak drops by 2 down to its reward floor (0 becomes -1).
     */
    public static void resetStreak() {
        if (PlayerDataCarromGame.getWins() >= LudoPlayer.dumbAIWinsThreshold) {
            streak = streak - 2;
            if (streakRewardsCarrom != null) {
                int maxReachedRewardLudo = Integer.parseInt(Storage.getString("maxReachedStreakLudo", "" + streak));
                int reward = findStreakReward(streakRewardsCarrom, maxReachedRewardLudo);
                streak = streak <= reward ? reward : streak;
            }
        }
        winStreakCarrom = 0;
        if (streak == 0) streak = -1;
        Storage.putString("streak", streak + "");
        Storage.putString("winStreakCarrom", winStreakCarrom + "");
    }

    /**
     * A loss against the computer or online.
     */
    public static void addLoss() {
        losses = losses + 1;
        Storage.putString("losses", losses + "");
        updateRankIndex();
    }

    /**
     * Writes the match counters again (each change is also saved when it is made).
     */
    public static void saveData() {
        Storage.putString("wins", wins + "");
        Storage.putString("losses", losses + "");
        Storage.putString("streak", streak + "");
        Storage.putString("winStreakCarrom", winStreakCarrom + "");
        Storage.putString("bestWinStreakCarrom", bestWinStreakCarrom + "");
        Storage.putString("total_wins", totalWins + "");
        Storage.putString("totalGamesPlayed", totalGamesPlayed + "");
    }

    /**
     * A skill-shot level was lost: it counts as a game played.
     */
    public static void onLevelFailed() {
        incrementGamesPlayed();
    }

    public static void incrementOnlineSessions() {
        totalOnlineSessions++;
        Storage.putString("totalOnlineSessions", totalOnlineSessions + "");
    }

    /**
     * xp is wins times 8. The scan starts at the current rankIndex and keeps the last rank whose
     * xp is strictly below that value, stopping at the first that is not. With rank xp 0, 16 and
     * 40 and 3 wins (24 xp), starting at 1 it keeps 1, then 2, stops at 3, and rankIndex becomes
     * 2. If the row at the starting rank already needs as much xp or more, the result is 1; with 0
     * wins, rank 1 at xp 0 is not below 0, so it is 1.
     */
    public static void updateRankIndex() {
        int currentXP = wins * 8;
        int newRank = 1;

        for (int i = rankIndex; i <= PlayerDataCarromGame.playerRanks.size(); i++) {
            // playerRanks must have been filled by parseRankJson; a null map or a missing key
            // makes this line throw.
            PlayerDataCarromGame.PlayerRankInfoCarrom rankInfo = (PlayerDataCarromGame.PlayerRankInfoCarrom) PlayerDataCarromGame.playerRanks.get(i);
            if (rankInfo.xp < currentXP) {
                newRank = i;
            } else {
                break;
            }
        }
        rankIndex = newRank;
    }

    public static void incrementSnakes() {
        snakes = snakes + 1;
        Storage.putString("snakes", snakes + "");
    }

    public static void loadGoldenShots() {
        goldenShotsRemaining = Integer.parseInt(Storage.getString("goldenShotsRemaining", "0"));
    }

    /**
     * Besides the stored counter, each game adds one unit of progress to the "playMatch" task.
     */
    public static void incrementGamesPlayed() {
        totalGamesPlayed = totalGamesPlayed + 1;
        Storage.putString("totalGamesPlayed", totalGamesPlayed + "");
        CarromTaskInfo.addProgressForTask("playMatch", 1);
    }

    public static void loadLastPlayedMode() {
        lastPlayedMode = Integer.parseInt(Storage.getString("lastPlayedMode", "2"));
    }

    /**
     * Also adds progress to the "winMatch" task; this counter is separate from wins, which drives
     * the rank.
     */
    public static void incrementTotalWins() {
        totalWins = totalWins + 1;
        Storage.putString("total_wins", totalWins + "");
        CarromTaskInfo.addProgressForTask("winMatch", 1);
    }

    /**
     * Does nothing when the stored count is already 0. When the count reaches 0 the name is set to
     * "---", which getForceAIProfileName reports as "" and which makes getForceAIProfileCount
     * return 0.
     */
    public static void decrementForceAIProfileCount() {
        int count = Integer.parseInt(Storage.getString("forceAIProfile_count", "0"));
        if (count > 0) {
            count--;
            Storage.putString("forceAIProfile_count", "" + count);
            if (count == 0) {
                Storage.putString("forceAIProfile_name", "---");
            }
        }
    }

    /**
     * Unlike updateWinStreak, this also counts the win and recomputes the rank. From streak -1 the
     * step gives 0, which becomes 1. The new maximum is stored before any loss reads it back as
     * the basis for the streak floor.
     */
    public static void onCarromWin() {
        streak = streak + 1;
        if (streak == 0) {
            streak = 1;
        }
        wins = wins + 1;
        winStreakCarrom = winStreakCarrom + 1;
        if (winStreakCarrom > bestWinStreakCarrom) {
            bestWinStreakCarrom = winStreakCarrom;
            Storage.putString("bestWinStreakCarrom", bestWinStreakCarrom + "");
        }
        if (streak > maxReachedStreakLudo) {
            maxReachedStreakLudo = streak;
            Storage.putString("maxReachedStreakLudo", maxReachedStreakLudo + "");
        }
        Storage.putString("wins", wins + "");
        Storage.putString("streak", streak + "");
        Storage.putString("winStreakCarrom", winStreakCarrom + "");


        updateRankIndex();
    }

    public static String getAvatar() {
        return avatar;
    }

    /**
     * The maximum is compared before the 0-to-1 step, so a streak moving from -1 is compared as 0
     * and then stored as 1.
     */
    public static void onSnlWin() {
        winsSnL = winsSnL + 1;
        Storage.putString("winsSnL", winsSnL + "");
        streakSnL = streakSnL + 1;
        if (streakSnL > maxReachedStreakSnl) {
            maxReachedStreakSnl = streakSnL;
            Storage.putString("maxReachedStreakSnl", maxReachedStreakSnl + "");
        }
        if (streakSnL == 0) streakSnL = 1;
        Storage.putString("streakSnL", streakSnL + "");

        updateRankIndex();
    }

    public static int getBestWinStreakCarrom() {
        return bestWinStreakCarrom;
    }

    /**
     * Call order matters: the glow map and power-ups are built first, stored streaks default to 1
     * and their maxima to the loaded streaks, the default striker skin is loaded before
     * strikerSkin since it is its fallback, and the rank table is parsed before updateRankIndex.
     * The default name uses the first three characters of GameManager.uuid, so that string must be
     * at least three long.
     */
    public static void loadPlayerData() {
        initStrikerGlowAnims();
        playerName = Storage.getString("name", "Player" + GameManager.uuid.substring(0, 3));
        avatar = Storage.getString("avatar", "avatar/avatar11");
        country = Storage.getString("country", "not_set");
        loadPowerUps();

        streak = Integer.parseInt(Storage.getString("streak", "1"));
        streakSnL = Integer.parseInt(Storage.getString("streakSnL", "1"));
        maxReachedStreakLudo = Integer.parseInt(Storage.getString("maxReachedStreakLudo", streak + ""));
        maxReachedStreakSnl = Integer.parseInt(Storage.getString("maxReachedStreakSnl", streakSnL + ""));
        isLuckyShotAvailable = Boolean.parseBoolean(Storage.getString("isLuckyShotAvailable", "true"));
        shouldResetBoard = Boolean.parseBoolean(Storage.getString("shouldResetBoard", "false"));
        tutorialDone = Boolean.parseBoolean(Storage.getString("tutorialDone", "false"));
        fullCarromGamesPlayed = Integer.parseInt(Storage.getString("fullCarromGamesPlayed", "0"));
        totalOnlineSessions = Integer.parseInt(Storage.getString("totalOnlineSessions", "0"));
        totalOnlineSessionsWon = Integer.parseInt(Storage.getString("totalOnlineSessionsWon", "0"));

        totalGamesPlayed = Integer.parseInt(Storage.getString("totalGamesPlayed", "0"));
        totalWins = Integer.parseInt(Storage.getString("total_wins", "0"));

        defaultStrikerSkin = Storage.getString("DEFAULT_STRIKER_SKIN", "striker1");

        strikerSkin = Storage.getString("STRIKER_SKIN", PlayerDataCarromGame.defaultStrikerSkin);

        // A stored 0 is read as 1, keeping the same no-zero rule as the win and loss handlers.
        if (streak == 0) streak = 1;
        if (streakSnL == 0) streakSnL = 1;

        kills = Integer.parseInt(Storage.getString("kills", "0"));
        deaths = Integer.parseInt(Storage.getString("deaths", "0"));
        wins = Integer.parseInt(Storage.getString("wins", "0"));
        losses = Integer.parseInt(Storage.getString("losses", "0"));
        winStreakCarrom = Integer.parseInt(Storage.getString("winStreakCarrom", "0"));
        bestWinStreakCarrom = Integer.parseInt(Storage.getString("bestWinStreakCarrom", "0"));
        ladders = Integer.parseInt(Storage.getString("ladders", "0"));
        snakes = Integer.parseInt(Storage.getString("snakes", "0"));
        winsSnL = Integer.parseInt(Storage.getString("winsSnL", "0"));
        lossesSnL = Integer.parseInt(Storage.getString("lossesSnL", "0"));

        equippedDiceSkin = Storage.getString("equippedDiceSkin", "default");
        equippedBoardSkin = Storage.getString("equippedBoardSkin", "default");

        // Both flags are set to true on every load, whatever was stored before.
        boardSkinEnabled = true;
        isTrialAvailable = true;

        try {
            String fakeMale = LoadResources.readTextFile("Configs/fakeNamesMale.txt");
            // Splits on "\n" only; String.split drops trailing empty entries, and a file with
            // "\r\n" line ends would keep "\r" on each name.
            maleFakeNames = fakeMale.split("\n");

            maleNamePool = new NumberPool(maleFakeNames);

            String fakeFemale = LoadResources.readTextFile("Configs/fakeNamesFemale.txt");
            femaleFakeNames = fakeFemale.split("\n");

            femaleNamePool = new NumberPool(femaleFakeNames);
            Debug.log("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            PlayerDataCarromGame.parseRankJson(LoadResources.readTextFile("jsonFiles/carrom/playerRank.json"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateRankIndex();
    }

    public static String getEquippedBoardSkin() {
        return equippedBoardSkin;
    }

    public static boolean isBoardSkinEnabled() {
        return boardSkinEnabled;
    }

    public static String getCountry() {
        return country;
    }

    /**
     * Expects keys "1" to "n" with no gaps, reading as many keys as the object holds. The map is
     * replaced first, so a missing key or field stops the loop with only the rows parsed so far,
     * and the exception is only printed.
     */
    public static void parseRankJson(String jsonString){
        try{
            playerRanks = new DictionaryKeyValue();
            playerRankJson = new JSONObject(jsonString);
            for(int i = 0; i < playerRankJson.length(); i++){
                JSONObject rankInfoJson = playerRankJson.getJSONObject(String.valueOf(i+1));
                int coins = rankInfoJson.getInt("coins");
                int xp = rankInfoJson.getInt("xp");
                PlayerDataCarromGame.PlayerRankInfoCarrom playerRankInfo = new PlayerDataCarromGame.PlayerRankInfoCarrom(coins, xp);
                playerRanks.put(i+1, playerRankInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static int getDeaths() {
        return deaths;
    }

    /**
     * Marks the board skin as not enabled, except for "fort", where unlockFreeSkin turns it back
     * on and records the free skin; the chosen skin is stored in either case.
     */
    public static void equipBoardSkin(String skinName) {

        boardSkinEnabled = false;

        equippedBoardSkin = skinName;
        if (skinName.equals("fort")) {
            unlockFreeSkin();
        }

        Storage.putString("equippedBoardSkin", equippedBoardSkin);
    }

    public static String getEquippedDiceSkin() {
        return equippedDiceSkin;
    }

    public static void setEquippedDiceSkin(String skinName) {

        equippedDiceSkin = skinName;
        Storage.putString("equippedDiceSkin", equippedDiceSkin);
    }

    /**
     * "---" is the stored value for no forced profile; it and a null read both return "".
     */
    public static String getForceAIProfileName() {
        String name = Storage.getString("forceAIProfile_name", "---");
        return (name == null || name.equals("---")) ? "" : name;
    }

    public static void unlockFreeSkin() {
        boardSkinEnabled = true;
        isTrialAvailable = true;
        Storage.putString("triedSkinOnce", "true");
        Storage.putString("hasEquippedFreeSkinOnce", "true");
    }

    /**
     * The stored count only counts while a forced profile name is set; otherwise this returns 0.
     */
    public static int getForceAIProfileCount() {
        if (!getForceAIProfileName().equals("")) {
            return Integer.parseInt(Storage.getString("forceAIProfile_count", "0"));
        }
        return 0;

    }

    public static int getFullCarromGamesPlayed() {
        return fullCarromGamesPlayed;
    }



    /**
     * First-time players start with 0 extra shots, 0 extra time, 2 removePuck and 3 superAim;
     * stored values replace these defaults.
     */
    public static void loadPowerUps() {
        powerUps = new DictionaryKeyValue();

        int extraShot = Integer.parseInt(Storage.getString("powerUp_extraShot", "0"));
        powerUps.put("extraShot", extraShot);

        int extraTime = Integer.parseInt(Storage.getString("powerUp_extraTime", "0"));
        powerUps.put("extraTime", extraTime);

        int removePuck = Integer.parseInt(Storage.getString("powerUp_removePuck", "2"));
        powerUps.put("removePuck", removePuck);

        int superAim = Integer.parseInt(Storage.getString("powerUp_superAim", "3"));
        powerUps.put("superAim", superAim);
    }

    /**
     * Reloads from Storage on each call, which works because every change to the field is saved at
     * once.
     */
    public static int getGoldenShots() {
        loadGoldenShots();
        return goldenShotsRemaining;
    }

    public static void setGoldenShots(int value) {
        goldenShotsRemaining=value;
        saveGoldenShots();
    }


    /**
     * Consuming more than remain leaves 0 rather than a negative count.
     */
    public static void consumeGoldenShots(int count) {
        goldenShotsRemaining -= count;
        if (goldenShotsRemaining < 0) goldenShotsRemaining = 0;
        saveGoldenShots();
    }

    public static boolean loadLuckyShot() {
        isLuckyShotAvailable = Boolean.parseBoolean(Storage.getString("isLuckyShotAvailable", "true"));
        return isLuckyShotAvailable;
    }

    /**
     * Removes one use and keeps the count at 0 or above, so using a power-up with 0 left keeps 0.
     */
    public static void consumePowerUp(String key) {
        int currentCount = getPowerUpCount(key);
        int updatedCount = currentCount - 1;

        // prevent negative values
        if (updatedCount < 0) updatedCount = 0;

        powerUps.put(key, updatedCount);
        Storage.putString("powerUp_" + key, updatedCount + "");
    }

    public static int getDefaultLimit() {
        return 20;
    }

    public static void setAIData(AIData data) {
        aiData = data;
    }

    public static int getKills() {
        return kills;
    }

    public static void resetMatchCounter() {
        matchCounter = 0;
    }

    public static int getLadders() {
        return ladders;
    }

    /**
     * Does nothing without a pending preview. The restored skin is not written to Storage, which
     * still holds the last skin passed to equipBoardSkin.
     */
    public static void restorePreviousBoardSkin() {
        if (previousBoardSkin != null) {
            boardSkinEnabled = true;
            equippedBoardSkin = previousBoardSkin;
            previousBoardSkin = null;

            Storage.putString("triedSkinOnce", "true");
        }
    }

    public static int getLastPlayedMode() {
        loadLastPlayedMode();
        return lastPlayedMode;
    }

    public static void saveGoldenShots() {
        Storage.putString("goldenShotsRemaining", "" + goldenShotsRemaining);
    }

    public static int getLosses() {
        return losses;
    }

    public static void setLevelRangeAndModes(String modes, String range) {
        eligibleModes = modes;
        levelRange = range;
    }

    public static int getLossesSnL() {
        return lossesSnL;
    }

    public static void setAvatar(String key) {
        avatar = key;
        Storage.putString("avatar", key);

    }


    /**
     * Returns the value of the first key that matches: a "min-max" key matches an inclusive range
     * and a plain key an exact streak. With {"1-3": 1, "5": 4}, streak 2 gives 1, 5 gives 4 and 4
     * gives -9999999. A key that fails to parse throws; the exception is printed and the sentinel
     * returned. Overlapping keys give no fixed choice, because JSONObject does not guarantee key
     * order.
     */
    public static int findStreakReward(JSONObject streakRewards, int streak) {
        try {
            Iterator<String> keys = streakRewards.keys();
            while (keys.hasNext()) {
                String rule = keys.next();
                if (rule.contains("-")) {
                    String[] parts = rule.split("-");
                    int min = Integer.parseInt(parts[0]);
                    int max = Integer.parseInt(parts[1]);
                    if (streak >= min && streak <= max) {
                        return streakRewards.getInt(rule);
                    }
                } else {
                    if (streak == Integer.parseInt(rule)) {
                        return streakRewards.getInt(rule);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Low enough that the loss handlers' larger-of comparison keeps the dropped streak.
        return -9999999; // No reward if not matched
    }

    public static void setCountry(String key) {
        country = key;
        Storage.putString("country", key);
    }

    public static String getPlayerName() {
        return playerName;
    }

    /**
     * Returns "Player1" only when both gameMode and subMode are 1, e.g. (1, 1); (2, 1) and (1, 3)
     * return playerName.
     */
    public static String getDisplayName(int gameMode, int subMode) {
        if ((gameMode == 1 || subMode == 3) && subMode == 1) {
            return "Player1";
        } else {
            return playerName;
        }
    }

    /**
     * The count is kept only while the name is not "---"; decrementForceAIProfileCount restores
     * "---" once the count reaches 0.
     */
    public static void setForceAIProfile(String name, int matches) {
        Storage.putString("forceAIProfile_name", "" + name);
        Storage.putString("forceAIProfile_count", "" + matches);
    }

    public static int getRankIndex() {
        return rankIndex;
    }
}
