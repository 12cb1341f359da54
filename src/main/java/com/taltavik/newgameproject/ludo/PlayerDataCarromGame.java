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

public class PlayerDataCarromGame {
    public static int onlineSessionsThreshold;

    public static int totalOnlineSessions;
    public static int totalGamesPlayed;

    public static int totalOnlineSessionsWon;
    public static AIData aiData;
    public static JSONObject streakRewardsCarrom;
    public static JSONObject streakRewardsSnl;

    public static DictionaryKeyValue powerUps;
    public static int fullCarromGamesPlayed;

    public static JSONObject playerRankJson;

    public static DictionaryKeyValue playerRanks;

    public static String[] maleFakeNames;
    public static String[] femaleFakeNames;

    public static NumberPool maleNamePool; //Pool for random name generation
    public static NumberPool femaleNamePool;

    public static int defaultLimit = 20;
    public static int kills;
    public static int deaths;

    public static int wins;
    public static int totalWins;
    public static int losses;
    public static int streak;
    public static int streakSnL;
    public static int snakes;
    public static int ladders;
    public static int winsSnL;
    public static int lossesSnL;
    public static int winStreakCarrom;
    public static int bestWinStreakCarrom;
    public static int lastPlayedMode;

    public static String playerName;
    public static String avatar;
    public static String country;
    public static boolean isLuckyShotAvailable;
    public static boolean shouldResetBoard = false;
    public static boolean tutorialDone = false;

    public static int maxReachedStreakLudo = 0;
    public static int maxReachedStreakSnl = 0;
    public static int rankIndex = 1;

    public static String equippedDiceSkin;
    public static String equippedBoardSkin;

    public static boolean boardSkinEnabled;
    public static String previousBoardSkin = null;

    public static boolean isTrialAvailable;

    public static DictionaryKeyValue strikerGlowAnims;
    public static String defaultStrikerSkin = "striker1";

    public static String strikerSkin = defaultStrikerSkin;

    public static String defaultDifficulty = "3-even";

    public static int goldenShotsRemaining = 0;

    public static void initStrikerGlowAnims() {
        strikerGlowAnims = new DictionaryKeyValue();

        strikerGlowAnims.put("striker1", PlatformService.getAnimationId("power1"));
        strikerGlowAnims.put("striker2", PlatformService.getAnimationId("power2"));
        strikerGlowAnims.put("striker3", PlatformService.getAnimationId("power1"));
        strikerGlowAnims.put("striker4", PlatformService.getAnimationId("power4"));
        strikerGlowAnims.put("striker5", PlatformService.getAnimationId("power5"));
        strikerGlowAnims.put("striker6", PlatformService.getAnimationId("power6"));
        strikerGlowAnims.put("striker7", PlatformService.getAnimationId("power7"));
        strikerGlowAnims.put("striker8", PlatformService.getAnimationId("power8"));
        strikerGlowAnims.put("striker9", PlatformService.getAnimationId("power9"));
        strikerGlowAnims.put("striker10", PlatformService.getAnimationId("power10"));

        strikerGlowAnims.put("striker11", PlatformService.getAnimationId("power1"));
        strikerGlowAnims.put("striker12", PlatformService.getAnimationId("power14"));
        strikerGlowAnims.put("striker13", PlatformService.getAnimationId("power13"));
        strikerGlowAnims.put("striker14", PlatformService.getAnimationId("power14"));
        strikerGlowAnims.put("striker15", PlatformService.getAnimationId("power15"));
        strikerGlowAnims.put("striker16", PlatformService.getAnimationId("power16"));
        strikerGlowAnims.put("striker17", PlatformService.getAnimationId("power17"));
        strikerGlowAnims.put("striker18", PlatformService.getAnimationId("power18"));
        strikerGlowAnims.put("striker19", PlatformService.getAnimationId("power19"));
        strikerGlowAnims.put("striker20", PlatformService.getAnimationId("power1"));

        strikerGlowAnims.put("striker21", PlatformService.getAnimationId("power21"));
        strikerGlowAnims.put("striker22", PlatformService.getAnimationId("power22"));
        strikerGlowAnims.put("striker23", PlatformService.getAnimationId("power23"));
        strikerGlowAnims.put("striker24", PlatformService.getAnimationId("power24"));
        strikerGlowAnims.put("striker25", PlatformService.getAnimationId("power25"));
        strikerGlowAnims.put("striker26", PlatformService.getAnimationId("power26"));
        strikerGlowAnims.put("striker27", PlatformService.getAnimationId("power27"));
        strikerGlowAnims.put("striker28", PlatformService.getAnimationId("power28"));
        strikerGlowAnims.put("striker29", PlatformService.getAnimationId("power29"));
        strikerGlowAnims.put("striker30", PlatformService.getAnimationId("power30"));

        strikerGlowAnims.put("striker31", PlatformService.getAnimationId("power31"));
        strikerGlowAnims.put("striker32", PlatformService.getAnimationId("power32"));
        strikerGlowAnims.put("striker33", PlatformService.getAnimationId("power33"));
        strikerGlowAnims.put("striker34", PlatformService.getAnimationId("power34"));

        strikerGlowAnims.put("striker35", PlatformService.getAnimationId("power17"));
        strikerGlowAnims.put("striker36", PlatformService.getAnimationId("power7"));
        strikerGlowAnims.put("striker37", PlatformService.getAnimationId("power13"));
        strikerGlowAnims.put("striker38", PlatformService.getAnimationId("power21"));
        strikerGlowAnims.put("striker39", PlatformService.getAnimationId("power10"));
        strikerGlowAnims.put("striker40", PlatformService.getAnimationId("power7"));
        strikerGlowAnims.put("striker41", PlatformService.getAnimationId("power5"));
        strikerGlowAnims.put("striker42", PlatformService.getAnimationId("power27"));
        strikerGlowAnims.put("striker43", PlatformService.getAnimationId("power31"));
    }

    /**
     * Sessions in mode 1 force rank 1 for player IDs 1 and 3; every other case uses the player's
     * own rank.
     */
    public static int resolveRankIndex(int sessionMode, int currentPlayerID) {
        return (sessionMode == 1 && (currentPlayerID == 1 || currentPlayerID == 3))
                ? 1 : getRankIndex();
    }

    public static void setDefaultStrikerSkin(String glowType) {
        defaultStrikerSkin = glowType;

        Storage.save("DEFAULT_STRIKER_SKIN", glowType);
    }

    public static void setLuckyShotAvailable(boolean available) {
        isLuckyShotAvailable = available;
        Storage.save("isLuckyShotAvailable", isLuckyShotAvailable + "");
    }

    public static int getPowerUpCount(String key) {
        Integer count = (Integer) powerUps.get(key);
        return count != null ? count : 0;
    }

    public static void setLastPlayedMode(int mode) {
        lastPlayedMode = mode;
        Storage.save("lastPlayedMode", lastPlayedMode + "");
    }

    public static String getRandomFemaleName() {
        if (femaleNamePool != null) {
            return (String) femaleNamePool.getNext();
        } else {
            // fallback
            return "Player" + PlatformService.getRandomIntInRange(100, 200);
        }
    }


    public static void setPlayerName(String playerName) {
        PlayerDataCarromGame.playerName = playerName;
        Storage.save("name", playerName);
    }

    public static String getRandomMaleName() {
        if (maleNamePool != null) {
            return (String) maleNamePool.getNext();
        } else {
            // fallback
            return "Player" + PlatformService.getRandomIntInRange(100, 200);
        }
    }


    public static void setShouldResetBoard(boolean shouldReset) {
        shouldResetBoard = shouldReset;
        Storage.save("shouldResetBoard", shouldResetBoard + "");
    }

    /**
     * Picks a random skin other than the current default and "striker1". The glow map must hold at
     * least one other key, or the draw has nothing to pick from.
     */
    public static String getRandomStrikerSkin() {

        Object[] keys = strikerGlowAnims.getAllKeys();

        ArrayList validKeys = new ArrayList();
        for (int i = 0; i < keys.length; i++)
            validKeys.add((String) keys[i]);

        validKeys.remove(defaultStrikerSkin);
        validKeys.remove("striker1");
        return (String) validKeys.get(PlatformService.getRandomInt(validKeys.size()));
    }

    public static void setStrikerSkin(String style) {
        PlayerDataCarromGame.strikerSkin = style;
        Storage.save("STRIKER_SKIN", style);
    }

    public static boolean loadShouldResetBoard() {
        shouldResetBoard = Boolean.parseBoolean(Storage.get("shouldResetBoard", "false"));
        return shouldResetBoard;
    }

    public static void previewBoardSkin(String skinName) {

        boardSkinEnabled = true;
        // Only the latest call is remembered. Previewing twice in a row stores the first preview
        // as the skin to restore. Nothing here is written to Storage.
        previousBoardSkin = getEquippedBoardSkin();
        equippedBoardSkin = skinName;
    }

    public static int getSnakes() {
        return snakes;
    }

    public static void completeTutorial() {
        tutorialDone = true;
        Storage.save("tutorialDone", tutorialDone + "");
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

    public static String eligibleModes;

    public static String levelRange;

    /**
     * Precondition: setLevelRangeAndModes must have run first. Match type 2 checks the 1-based
     * level against an inclusive "min-max" range: with "3-10", level index 2 is level 3 and is
     * eligible. Match type 1 in session mode 2 checks the mode id against a comma list.
     */
    public static boolean isEligibleForOffer(CarromDirector carromDirector) {
        if (carromDirector.matchType == 2) {
            int currentLevel = LevelInfo.getCurrentLevel().getIndex() + 1;
            int minLevel = Integer.parseInt(levelRange.split("-")[0]);
            int maxLevel = Integer.parseInt(levelRange.split("-")[1]);
            if (currentLevel >= minLevel && currentLevel <= maxLevel) {
                return true;
            }

        } else if (carromDirector.matchType == 1
                && CarromDirector.sessionMode == 2 && CarromSessionData.matchInfo != null) {
            String[] eligibleModesList = eligibleModes.split(",");
            for (int i = 0; i < eligibleModesList.length; i++) {
                if (eligibleModesList[i].trim().equals(CarromSessionData.matchInfo.modeId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getStreakSnL() {
        return streakSnL;
    }


    public static int matchCounter;

    public static void incrementMatchCounter() {
        matchCounter++;
    }

    /**
     * Throws for any skin without an entry. Several skins share the same glow animation.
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
     * A value without "-" is used as is. Otherwise it reads "maxRank-value" rules in order, and
     * the first rule whose maxRank is at least the player's rank wins. With "5-20,10-30,99-40",
     * rank 7 gives 30. If no rule matches, the last rule's value is used.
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
     * Integer division truncates: 2 wins and 1 loss gives 66. With no games it returns 0 instead
     * of dividing by zero.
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
        Storage.save("deaths", deaths + "");
    }

    public static void incrementFullGamesPlayed() {
        fullCarromGamesPlayed = fullCarromGamesPlayed + 1;
        Storage.save("fullCarromGamesPlayed", fullCarromGamesPlayed + "");
    }

    public static void incrementKills() {
        kills = kills + 1;
        Storage.save("kills", kills + "");
    }

    public static void incrementLadders() {
        ladders = ladders + 1;
        Storage.save("ladders", ladders + "");
    }


    public static class PlayerRankInfoCarrom {
        public int coins;
        public int xp;

        public PlayerRankInfoCarrom(int coins, int xp) {
            this.coins = coins;
            this.xp = xp;
        }
    }

    /**
     * The streak never rests at 0: a loss turns 0 into -1, and a win turns 0 into 1. Only players
     * at or above the AI win threshold lose 2 streak points.
     */
    public static void onCarromLoss() {
        if (PlayerDataCarromGame.getWins() >= LudoPlayer.dumbAIWinsThreshold) {
            streak = streak - 2;
            if (streakRewardsCarrom != null) {
                // The floor is looked up from the highest streak ever reached; the current streak
                // is the default when none is stored. findStreakReward returns a very low sentinel
                // when nothing matches, so then the floor has no effect.
                int maxReachedRewardLudo = Integer.parseInt(Storage.get("maxReachedStreakLudo", "" + streak));
                int reward = findStreakReward(streakRewardsCarrom, maxReachedRewardLudo);
                streak = streak <= reward ? reward : streak;
            }
        }
        winStreakCarrom = 0;
        if (streak == 0) streak = -1;
        losses = losses + 1;

        Storage.save("losses", losses + "");
        Storage.save("streak", streak + "");
        Storage.save("winStreakCarrom", winStreakCarrom + "");

        updateRankIndex();

    }

    /**
     * Same scheme as onCarromLoss, but it always applies, with no win threshold.
     */
    public static void onSnlLoss() {
        lossesSnL = lossesSnL + 1;
        Storage.save("lossesSnL", lossesSnL + "");
        streakSnL = streakSnL - 2;
        if (streakRewardsSnl != null) {
            int maxReachedRewardSnl = Integer.parseInt(Storage.get("maxReachedStreakSnl", "" + streakSnL));
            int reward = findStreakReward(streakRewardsSnl, maxReachedRewardSnl);
            streakSnL = streakSnL <= reward ? reward : streakSnL;
        }
        if (streakSnL == 0) streakSnL = -1;
        Storage.save("streakSnL", streakSnL + "");

        updateRankIndex();
    }

    public static void incrementOnlineSessionsWon() {
        totalOnlineSessionsWon = totalOnlineSessionsWon + 1;
        Storage.save("totalOnlineSessionsWon", totalOnlineSessionsWon + "");
    }

    /**
     * Unknown keys start from 0. There is no lower clamp here, unlike consumePowerUp.
     */
    public static void addPowerUp(String key, int amount) {
        int currentCount = getPowerUpCount(key);
        int updatedCount = currentCount + amount;


        powerUps.put(key, updatedCount);
        Storage.save("powerUp_" + key, updatedCount + "");
    }

    public static void incrementOnlineSessions() {
        totalOnlineSessions++;
        Storage.save("totalOnlineSessions", totalOnlineSessions + "");
    }

    /**
     * XP is wins * 8. The scan starts at the current rank and keeps the highest rank whose xp
     * threshold is strictly below that XP, stopping at the first threshold that is not. Example:
     * thresholds 0, 50, 100 for ranks 1 to 3, and 10 wins (80 XP), give rank 2. If nothing
     * qualifies, the rank resets to 1.
     */
    public static void updateRankIndex() {
        int currentXP = wins * 8;
        int newRank = 1;

        for (int i = rankIndex; i < PlayerDataCarromGame.playerRanks.size(); i++) {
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
        Storage.save("snakes", snakes + "");
    }

    public static void loadGoldenShots() {
        goldenShotsRemaining = Integer.parseInt(Storage.get("goldenShotsRemaining", "0"));
    }

    public static void incrementGamesPlayed() {
        totalGamesPlayed = totalGamesPlayed + 1;
        Storage.save("totalGamesPlayed", totalGamesPlayed + "");
        CarromTaskInfo.addProgressForTask("playMatch", 1);
    }

    public static void loadLastPlayedMode() {
        lastPlayedMode = Integer.parseInt(Storage.get("lastPlayedMode", "2"));
    }

    public static void incrementTotalWins() {
        totalWins = totalWins + 1;
        Storage.save("total_wins", totalWins + "");
        CarromTaskInfo.addProgressForTask("winMatch", 1);
    }

    /**
     * Does nothing once the count is 0. When it reaches 0, the name goes back to the "---" marker.
     */
    public static void decrementForceAIProfileCount() {
        int count = Integer.parseInt(Storage.get("forceAIProfile_count", "0"));
        if (count > 0) {
            count--;
            Storage.save("forceAIProfile_count", "" + count);
            if (count == 0) {
                Storage.save("forceAIProfile_name", "---");
            }
        }
    }

    /**
     * Going from -1 gives 0, which is bumped to 1 before the max-reached comparison.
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
            Storage.save("bestWinStreakCarrom", bestWinStreakCarrom + "");
        }
        if (streak > maxReachedStreakLudo) {
            maxReachedStreakLudo = streak;
            Storage.save("maxReachedStreakLudo", maxReachedStreakLudo + "");
        }
        Storage.save("wins", wins + "");
        Storage.save("streak", streak + "");
        Storage.save("winStreakCarrom", winStreakCarrom + "");


        updateRankIndex();
    }

    public static String getAvatar() {
        return avatar;
    }

    public static void onSnlWin() {
        winsSnL = winsSnL + 1;
        Storage.save("winsSnL", winsSnL + "");
        streakSnL = streakSnL + 1;
        // This comparison runs before the 0 to 1 correction below.
        if (streakSnL > maxReachedStreakSnl) {
            maxReachedStreakSnl = streakSnL;
            Storage.save("maxReachedStreakSnl", maxReachedStreakSnl + "");
        }
        if (streakSnL == 0) streakSnL = 1;
        Storage.save("streakSnL", streakSnL + "");

        updateRankIndex();
    }

    public static int getBestWinStreakCarrom() {
        return bestWinStreakCarrom;
    }

    /**
     * The glow map is built first, because skin lookups rely on it. The default name needs
     * GameManager.uuid to hold at least 3 characters.
     */
    public static void loadPlayerData() {
        initStrikerGlowAnims();
        playerName = Storage.get("name", "Player" + GameManager.uuid.substring(0, 3));
        avatar = Storage.get("avatar", "avatar/avatar11");
        country = Storage.get("country", "not_set");
        loadPowerUps();

        streak = Integer.parseInt(Storage.get("streak", "1"));
        streakSnL = Integer.parseInt(Storage.get("streakSnL", "1"));
        // With no stored maximum, the maximum starts at the loaded streak, before a 0 streak is
        // corrected.
        maxReachedStreakLudo = Integer.parseInt(Storage.get("maxReachedStreakLudo", streak + ""));
        maxReachedStreakSnl = Integer.parseInt(Storage.get("maxReachedStreakSnl", streakSnL + ""));
        isLuckyShotAvailable = Boolean.parseBoolean(Storage.get("isLuckyShotAvailable", "true"));
        shouldResetBoard = Boolean.parseBoolean(Storage.get("shouldResetBoard", "false"));
        tutorialDone = Boolean.parseBoolean(Storage.get("tutorialDone", "false"));
        fullCarromGamesPlayed = Integer.parseInt(Storage.get("fullCarromGamesPlayed", "0"));
        totalOnlineSessions = Integer.parseInt(Storage.get("totalOnlineSessions", "0"));
        totalOnlineSessionsWon = Integer.parseInt(Storage.get("totalOnlineSessionsWon", "0"));

        totalGamesPlayed = Integer.parseInt(Storage.get("totalGamesPlayed", "0"));

        // The default skin is loaded before strikerSkin because it is strikerSkin's fallback.
        defaultStrikerSkin = Storage.get("DEFAULT_STRIKER_SKIN", "striker1");

        strikerSkin = Storage.get("STRIKER_SKIN", PlayerDataCarromGame.defaultStrikerSkin);

        if (streak == 0) streak = 1;
        if (streakSnL == 0) streakSnL = 1;

        kills = Integer.parseInt(Storage.get("kills", "0"));
        deaths = Integer.parseInt(Storage.get("deaths", "0"));
        wins = Integer.parseInt(Storage.get("wins", "0"));
        losses = Integer.parseInt(Storage.get("losses", "0"));
        winStreakCarrom = Integer.parseInt(Storage.get("winStreakCarrom", "0"));
        bestWinStreakCarrom = Integer.parseInt(Storage.get("bestWinStreakCarrom", "0"));
        ladders = Integer.parseInt(Storage.get("ladders", "0"));
        snakes = Integer.parseInt(Storage.get("snakes", "0"));
        winsSnL = Integer.parseInt(Storage.get("winsSnL", "0"));
        lossesSnL = Integer.parseInt(Storage.get("lossesSnL", "0"));

        equippedDiceSkin = Storage.get("equippedDiceSkin", "default");
        equippedBoardSkin = Storage.get("equippedBoardSkin", "default");

        // These two flags are not stored, so every load resets them to true.
        boardSkinEnabled = true;
        isTrialAvailable = true;

        // If a names file can't be read, the pools stay null and the random-name getters fall back
        // to "Player" plus a number.
        try {
            String fakeMale = LoadResources.readText("Configs/fakeNamesMale.txt");
            maleFakeNames = fakeMale.split("\n");

            maleNamePool = new NumberPool(maleFakeNames);

            String fakeFemale = LoadResources.readText("Configs/fakeNamesFemale.txt");
            femaleFakeNames = fakeFemale.split("\n");

            femaleNamePool = new NumberPool(femaleFakeNames);
            Debug.print("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            PlayerDataCarromGame.parseRankJson(LoadResources.readText("jsonFiles/carrom/playerRank.json"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the rank table is parsed. On an empty table the rank stays 1.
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
     * Expects keys "1" to "N" with no gaps, stored under integer keys 1 to N. A missing key or
     * field stops parsing, and ranks read so far are kept. The table is replaced before parsing,
     * so a bad file leaves it empty.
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
     * Equipping turns the board skin off, except for "fort", whose unlock step turns it back on.
     */
    public static void equipBoardSkin(String skinName) {

        boardSkinEnabled = false;

        equippedBoardSkin = skinName;
        if (skinName.equals("fort")) {
            unlockFreeSkin();
        }

        Storage.save("equippedBoardSkin", equippedBoardSkin);
    }

    public static String getEquippedDiceSkin() {
        return equippedDiceSkin;
    }

    public static void setEquippedDiceSkin(String skinName) {

        equippedDiceSkin = skinName;
        Storage.save("equippedDiceSkin", equippedDiceSkin);
    }

    public static String getForceAIProfileName() {
        String name = Storage.get("forceAIProfile_name", "---");
        // The "---" marker and null both come back as an empty string.
        return (name == null || name.equals("---")) ? "" : name;
    }

    public static void unlockFreeSkin() {
        boardSkinEnabled = true;
        isTrialAvailable = true;
        Storage.save("triedSkinOnce", "true");
        Storage.save("hasEquippedFreeSkinOnce", "true");
    }

    public static int getForceAIProfileCount() {
        if (!getForceAIProfileName().equals("---")) {
            return Integer.parseInt(Storage.get("forceAIProfile_count", "0"));
        }
        return 0;

    }

    public static int getFullCarromGamesPlayed() {
        return fullCarromGamesPlayed;
    }



    /**
     * On first run, removePuck starts at 2 and superAim at 3; the others start at 0.
     */
    public static void loadPowerUps() {
        powerUps = new DictionaryKeyValue();

        int extraShot = Integer.parseInt(Storage.get("powerUp_extraShot", "0"));
        powerUps.put("extraShot", extraShot);

        int extraTime = Integer.parseInt(Storage.get("powerUp_extraTime", "0"));
        powerUps.put("extraTime", extraTime);

        int removePuck = Integer.parseInt(Storage.get("powerUp_removePuck", "2"));
        powerUps.put("removePuck", removePuck);

        int superAim = Integer.parseInt(Storage.get("powerUp_superAim", "3"));
        powerUps.put("superAim", superAim);
    }

    /**
     * Reloads from Storage on every call. An in-memory count that was never saved is replaced.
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
     * Floors at 0, so consuming more than is left gives 0.
     */
    public static void consumeGoldenShots(int count) {
        goldenShotsRemaining -= count;
        if (goldenShotsRemaining < 0) goldenShotsRemaining = 0;
        saveGoldenShots();
    }

    public static boolean loadLuckyShot() {
        isLuckyShotAvailable = Boolean.parseBoolean(Storage.get("isLuckyShotAvailable", "true"));
        return isLuckyShotAvailable;
    }

    public static void consumePowerUp(String key) {
        int currentCount = getPowerUpCount(key);
        int updatedCount = currentCount - 1;

        // prevent negative values
        if (updatedCount < 0) updatedCount = 0;

        powerUps.put(key, updatedCount);
        Storage.save("powerUp_" + key, updatedCount + "");
    }

    /**
     * Returns the literal 20. Changing defaultLimit has no effect here.
     */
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
     * Restores only after a preview, and clears the saved skin, so a second call does nothing.
     */
    public static void restorePreviousBoardSkin() {
        if (previousBoardSkin != null) {
            boardSkinEnabled = true;
            equippedBoardSkin = previousBoardSkin;
            previousBoardSkin = null;

            Storage.save("triedSkinOnce", "true");
        }
    }

    /**
     * Reloads from Storage every time. 2 is the default when nothing was saved.
     */
    public static int getLastPlayedMode() {
        loadLastPlayedMode();
        return lastPlayedMode;
    }

    public static void saveGoldenShots() {
        Storage.save("goldenShotsRemaining", "" + goldenShotsRemaining);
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
        Storage.save("avatar", key);

    }


    /**
     * Keys are either "min-max" (inclusive) or one exact number. The first match in JSONObject key
     * order wins, so ranges should not overlap. A key that fails to parse ends the search and
     * returns the sentinel.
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
        return -9999999; // No reward if not matched
    }

    public static void setCountry(String key) {
        country = key;
        Storage.save("country", key);
    }

    public static String getPlayerName() {
        return playerName;
    }

    /**
     * Since subMode must be 1, only gameMode 1 with subMode 1 gets "Player1".
     */
    public static String getDisplayName(int gameMode, int subMode) {
        if ((gameMode == 1 || subMode == 3) && subMode == 1) {
            return "Player1";
        } else {
            return playerName;
        }
    }

    public static void setForceAIProfile(String name, int matches) {
        Storage.save("forceAIProfile_name", "" + name);
        Storage.save("forceAIProfile_count", "" + matches);
    }

    public static int getRankIndex() {
        return rankIndex;
    }
}
