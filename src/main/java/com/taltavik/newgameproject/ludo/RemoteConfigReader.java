/*
 * Fetches JSON config strings from RemoteConfigManager by key, parses each into a static field,
 * and hands the result to the game classes that use it. Some keys go to a load or parse method on
 * the consumer; loadMiscValues instead writes many static tuning fields directly. Each loader is
 * lazy: it returns at once while its field is non-null, so a key is parsed at most once until
 * resetConfigs nulls the fields. Some keys are parsed with org.json JSONObject and others with the
 * libGDX JsonReader into JsonValue trees.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromAIProfilesInfo;
import com.taltavik.newgameproject.carrom.CarromBoardEntityCreator;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.CarromLocation;
import com.taltavik.newgameproject.carrom.CarromPowerUpButton;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.carrom.ChallengeBar;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromSaveMe;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.LoadResources;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigReader {

    /**
     * Cached parse results, one per remote key. Null means the key has not been read yet or
     * parsing failed before the field was set. Once set, the matching loader skips the remote read
     * until resetConfigs clears it.
     */
    public static JSONObject matchMakingConfig = null;
    public static JSONObject pendingConfig = null;
    public static JSONObject aiMessageProfilesConfig = null;
    public static JSONObject entryCostsConfig = null;
    public static JSONObject miscValuesConfig = null;
    public static JSONObject boardSkinsConfig = null;
    public static JSONObject puckSkinsConfig = null;
    public static JSONObject emojiConfig = null;
    public static JSONObject generalConfig = null;
    /**
     * Built from a bundled file rather than read straight from RemoteConfigManager. resetConfigs
     * does not clear it, so reload keeps the first result.
     */
    public static RemoteConfigJSON luckyWheelConfig = null;
    /**
     * Set from the "showAllOptions" misc value. resetConfigs puts it back to true, so a later
     * config without that key restores the default.
     */
    public static boolean showAllOptions;

    // Clears the cached configs so they are read again on the next load
    public static void resetConfigs() {
        // luckyBoxJson and luckyWheelConfig are not nulled here, so once loaded they persist
        // across reload.
        matchMakingConfig = null;
        pendingConfig = null;
        entryCostsConfig = null;
        aiMessageProfilesConfig = null;
        boardSkinsConfig = null;
        puckSkinsConfig = null;
        emojiConfig = null;
        matchMakingWithEntryCoinConfig = null;
        miscValuesConfig = null;
        // Only this value and showAllOptions get defaults back here. Every other static written by
        // loadMiscValues keeps its last value when a later config lacks the key.
        Game.minSessionsForAd = 5;
        showAllOptions = true;
        generalConfig = null;
        carromAIProfilesJson = null;
        locationsJson = null;
        luckyShotRewardsJson = null;
        tasksJson = null;
        ranksJson = null;
    }

    /**
     * Parses "emojiJSON" into emojiConfig and calls no consumer. Any exception, including a parse
     * failure, is swallowed without a trace and leaves the field null, so the next call tries
     * again.
     */
    public static void loadEmojiConfig() {
        try {
            if (emojiConfig != null) {
                return;
            }
            String jsonString = RemoteConfigManager.getStringOrEmpty("emojiJSON");
            if (jsonString != null) {
                emojiConfig = new JSONObject(jsonString);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same lazy pattern as loadEmojiConfig for the "puckSkins" key, and errors are also swallowed
     * silently.
     */
    public static void loadPuckSkinsConfig() {
        try {
            if (puckSkinsConfig != null) {
                return;
            }
            String jsonString = RemoteConfigManager.getStringOrEmpty("puckSkins");
            if (jsonString != null) {
                puckSkinsConfig = new JSONObject(jsonString);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The field is assigned before AIMessageProfileManager.load runs. If load throws, the config
     * still counts as cached, and later calls skip both steps until resetConfigs.
     */
    public static void loadAiMessageProfiles() {
        if (aiMessageProfilesConfig != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("aiMessageProfilesJSON");
            if (jsonString != null) {
                aiMessageProfilesConfig = new JSONObject(jsonString);
                AIMessageProfileManager.load(aiMessageProfilesConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the loadPuckSkinsConfig pattern for "boardSkinsJSON", except that failures are
     * printed. Nothing consumes the parsed object here.
     */
    public static void loadBoardSkinsConfig() {
        try {
            if (boardSkinsConfig != null) {
                return;
            }
            String jsonString = RemoteConfigManager.getStringOrEmpty("boardSkinsJSON");
            if (jsonString != null) {
                boardSkinsConfig = new JSONObject(jsonString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * libGDX tree for "carromAIProfiles", kept after CarromAIProfilesInfo has parsed it.
     */
    public static JsonValue carromAIProfilesJson = null;

    public static void loadCarromAIProfiles() {
        if (carromAIProfilesJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("carromAIProfiles");
            // Unlike the JSONObject loaders, the JsonValue loaders skip an empty string outright.
            // An empty key leaves the field null and the consumer is not called.
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();

                // Assigned before parseProfiles, so a throw inside parseProfiles still marks the
                // profiles as loaded.
                carromAIProfilesJson = reader.parse(jsonString);
                CarromAIProfilesInfo.parseProfiles(carromAIProfilesJson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadEntryCosts() {
        if (entryCostsConfig != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("entryCostsJSON");
            if (jsonString != null) {
                // GameModeCosts.load receives the object right after it is cached. If parsing
                // itself fails, the field stays null and the next call retries.
                entryCostsConfig = new JSONObject(jsonString);
                GameModeCosts.load(entryCostsConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the cached configs and reads them again (the loadAll set and the misc values), so remote values
     * fetched since the last load take effect.
     */
    public static void reload() {
        // This must run first; otherwise every loader below would find its cached field and return
        // without reading.
        resetConfigs();
        loadAll();
        // Runs after the loadAll set. minSessionsForAd and showAllOptions were just restored to
        // defaults, so these keys override them only when present.
        loadMiscValues();
    }

    /**
     * Covers only tasks, locations, both matchmaking configs and AI message profiles, in that
     * order. The skins, emoji, entry costs, carrom AI profiles, ranks and lucky shot loaders,
     * whose fields resetConfigs also clears, must be called separately to be read again.
     */
    public static void loadAll() {
        loadTasks();
        loadLocations();
        loadMatchMaking();
        loadAiMessageProfiles();
    }

    /**
     * Parsed "locations" tree. CarromLocation.parseLocations receives it right after it is stored,
     * so a throw there still leaves it cached.
     */
    public static JsonValue locationsJson = null;

    public static void loadLocations() {
        if (locationsJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("locations");
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();

                locationsJson = reader.parse(jsonString);
                CarromLocation.parseLocations(locationsJson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Parsed "luckyBoxProperties" tree, stored for other code to read with no consumer called
     * here. resetConfigs leaves it in place, so once set it survives reload.
     */
    public static JsonValue luckyBoxJson = null;

    public static void loadLuckyBoxProperties() {
        if (luckyBoxJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("luckyBoxProperties");
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();
                luckyBoxJson = reader.parse(jsonString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parsed "luckyShotRewards" tree, stored for other code to read. No consumer is called on
     * load.
     */
    public static JsonValue luckyShotRewardsJson = null;

    public static void loadLuckyShotRewards() {
        if (luckyShotRewardsJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("luckyShotRewards");
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();
                luckyShotRewardsJson = reader.parse(jsonString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadLuckyWheelRewards() {
        if (luckyWheelConfig != null) {
            return;
        }
        try {
            // Reads a bundled JSON file through LoadResources and wraps it, together with the key
            // name, in RemoteConfigJSON. refresh is called once straight after construction. The
            // field is assigned first, so a failing refresh still leaves it set.
            luckyWheelConfig = new RemoteConfigJSON(new JSONObject(LoadResources.readTextFile("jsonFiles/ludo/luckyWheelRewards.json")), "luckyWheelRewards");
            luckyWheelConfig.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Handles two independent configs, each with its own null check and try block. A failure in
     * "matchMakingJSON" still lets "matchMakingWithEntryCoinJSON" load, and each is retried on its
     * own.
     */
    public static void loadMatchMaking() {
        if (matchMakingConfig == null) {
            try {
                String jsonString = RemoteConfigManager.getStringOrEmpty("matchMakingJSON");
                if (jsonString != null) {
                    matchMakingConfig = new JSONObject(jsonString);
                    // The override is applied right after caching; a throw here keeps the object
                    // cached, so it is not applied again until reset.
                    MatchMakingLogic.loadOverrideMatchMaking(matchMakingConfig);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (matchMakingWithEntryCoinConfig == null) {
            try {
                String jsonString = RemoteConfigManager.getStringOrEmpty("matchMakingWithEntryCoinJSON");
                if (jsonString != null) {
                    matchMakingWithEntryCoinConfig = new JSONObject(jsonString);
                    // Same rule as the first block: the entry-amount overrides follow caching, and
                    // a throw inside them is not retried.
                    MatchMakingEntryAmountLogic.loadOverrideEntryAmounts(matchMakingWithEntryCoinConfig);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cached "matchMakingWithEntryCoinJSON" object, cleared by resetConfigs along with the others.
     */
    public static JSONObject matchMakingWithEntryCoinConfig = null;

    /**
     * Applies tuning values from "miscValuesJSON" onto static fields of carrom, ludo,
     * snakes-and-ladder, wallet, shop, menu and ad classes. Each key is optional and overwrites
     * its target only when present. All keys share one outer try, so the first exception (a bad
     * number, a wrong type or a missing nested field) ends the pass silently. Every key after that
     * point keeps its old value.
     */
    public static void loadMiscValues() {
        if (miscValuesConfig == null) {
            try {
                String jsonString = RemoteConfigManager.getStringOrEmpty("miscValuesJSON");
                if (jsonString != null) {
                    // The object is stored before any value is applied. A pass cut short by an
                    // exception therefore still counts as loaded and is not retried until
                    // resetConfigs.
                    miscValuesConfig = new JSONObject(jsonString);
                }

                // Most values are read as strings and converted with Float.parseFloat or
                // Integer.parseInt. For example, "3.5" gives 3.5f, while "abc" throws and stops
                // the rest of the pass.
                if (miscValuesConfig.has("ANGLE_CORRECTION_MIN")) {
                    CarromStriker.minAimOffset = Float.parseFloat(miscValuesConfig.getString("ANGLE_CORRECTION_MIN"));
                }
                if (miscValuesConfig.has("ANGLE_CORRECTION_MAX")) {
                    CarromStriker.maxAimOffset = Float.parseFloat(miscValuesConfig.getString("ANGLE_CORRECTION_MAX"));
                }
                if (miscValuesConfig.has("ANGLE_CORRECTION_DISTANCE_MIN")) {
                    CarromStriker.nearTokenDistance = Float.parseFloat(miscValuesConfig.getString("ANGLE_CORRECTION_DISTANCE_MIN"));
                }
                if (miscValuesConfig.has("ANGLE_CORRECTION_DISTANCE_MAX")) {
                    CarromStriker.farTokenDistance = Float.parseFloat(miscValuesConfig.getString("ANGLE_CORRECTION_DISTANCE_MAX"));
                }
                if (miscValuesConfig.has("playerTurnTimer")) {
                    LudoPlayer.playerTurnTime = Float.parseFloat(miscValuesConfig.getString("playerTurnTimer"));
                }
                if (miscValuesConfig.has("FREE_SAVE_ME_LEVELS")) {
                    ScreenCarromSaveMe.maxMoves = Integer.parseInt(miscValuesConfig.getString("FREE_SAVE_ME_LEVELS"));
                }
                if (miscValuesConfig.has("GEMS_COST_POWER_UP")) {
                    CarromPowerUpButton.gemCost = Integer.parseInt(miscValuesConfig.getString("GEMS_COST_POWER_UP"));
                }
                if (miscValuesConfig.has("turnTimerPlayer")) {
                    CarromDirectorBasic.winBonusKey = miscValuesConfig.getString("turnTimerPlayer");
                }
                if (miscValuesConfig.has("useAimAssist")) {
                    JSONObject jsonObject = miscValuesConfig.getJSONObject("useAimAssist");
                    // The nested object must hold both "location" and "level" strings. A missing
                    // one throws and ends the pass, so every later key goes unapplied.
                    PlayerDataCarromGame.setLevelRangeAndModes(jsonObject.getString("location"), jsonObject.getString("level"));
                }
                if (miscValuesConfig.has("NO_OF_AI_TUTORIAL_MATCHES")) {
                    CarromDirectorLevelBased.aiTutorialStep = Integer.parseInt(miscValuesConfig.getString("NO_OF_AI_TUTORIAL_MATCHES"));
                }
                if (miscValuesConfig.has("turnTimerAI")) {
                    CarromDirectorBasic.turnTimeLimit = Integer.parseInt(miscValuesConfig.getString("turnTimerAI"));
                }
                if (miscValuesConfig.has("menuButtonsEnableCondition")) {
                    // Keeps a reference to the nested JSONObject itself rather than copying fields
                    // out of it.
                    ViewCarromMenu.offerConfig = miscValuesConfig.getJSONObject("menuButtonsEnableCondition");
                }
                if (miscValuesConfig.has("aiTurnTimer")) {
                    LudoPlayer.aiTurnTime = Float.parseFloat(miscValuesConfig.getString("aiTurnTimer"));
                }
                if (miscValuesConfig.has("emojiProbability")) {
                    LudoPlayer.emojiProbability = Integer.parseInt(miscValuesConfig.getString("emojiProbability"));
                    // The ludo value is copied to SnakesAndLadderPlayer, so both games use the
                    // same emoji probability.
                    SnakesAndLadderPlayer.emojiProbability = LudoPlayer.emojiProbability;
                }
                if (miscValuesConfig.has("killTutorialCount")) {
                    PlayerDataCarromGame.defaultLimit = Integer.parseInt(miscValuesConfig.getString("killTutorialCount"));
                }
                if (miscValuesConfig.has("rateMeCondition")) {
                    PlayerDataCarromGame.defaultDifficulty = miscValuesConfig.getString("rateMeCondition");
                }
                if (miscValuesConfig.has("interstitialThreshold")) {
                    // Overrides the default of 5 that resetConfigs restores.
                    Game.minSessionsForAd = Integer.parseInt(miscValuesConfig.getString("interstitialThreshold"));
                }
                if (miscValuesConfig.has("showAllOptions")) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case. Any
                    // other text, such as "yes" or "1", gives false.
                    showAllOptions = Boolean.parseBoolean(miscValuesConfig.getString("showAllOptions"));
                }
                if (miscValuesConfig.has("dumbAIWinsThreshold")) {
                    LudoPlayer.dumbAIWinsThreshold = Integer.parseInt(miscValuesConfig.getString("dumbAIWinsThreshold"));
                }
                if (miscValuesConfig.has("undoButtonCost")) {
                    // Two parallel sets of three integers follow: one set for Undobutton and one
                    // for UndoButtonSnakeAndLadder. Each field is set independently, so a config
                    // may change one without the others.
                    Undobutton.undoCost = Integer.parseInt(miscValuesConfig.getString("undoButtonCost"));
                }
                if (miscValuesConfig.has("undoButtonCostMax")) {
                    Undobutton.maxUndoCost = Integer.parseInt(miscValuesConfig.getString("undoButtonCostMax"));
                }
                if (miscValuesConfig.has("undoButtonIncrementCost")) {
                    Undobutton.undoCostStep = Integer.parseInt(miscValuesConfig.getString("undoButtonIncrementCost"));
                }
                if (miscValuesConfig.has("undoButtonSnakeAndLadderCost")) {
                    UndoButtonSnakeAndLadder.undoCost = Integer.parseInt(miscValuesConfig.getString("undoButtonSnakeAndLadderCost"));
                }
                if (miscValuesConfig.has("undoButtonSnakeAndLadderCostMax")) {
                    UndoButtonSnakeAndLadder.maxUndoCost = Integer.parseInt(miscValuesConfig.getString("undoButtonSnakeAndLadderCostMax"));
                }
                if (miscValuesConfig.has("undoButtonSnakeAndLadderIncrementCost")) {
                    UndoButtonSnakeAndLadder.undoCostStep = Integer.parseInt(miscValuesConfig.getString("undoButtonSnakeAndLadderIncrementCost"));
                }
                if (miscValuesConfig.has("FORCE_PLAY_LEVELS")) {
                    // Integer parse as above; a value such as "2.0" is not a valid int and throws,
                    // ending the pass.
                    CarromDirectorLevelBased.tutorialWinLevel = Integer.parseInt(miscValuesConfig.getString("FORCE_PLAY_LEVELS"));
                }
                if (miscValuesConfig.has("streakCapValuesLudo")) {
                    PlayerDataCarromGame.streakRewardsCarrom = miscValuesConfig.getJSONObject("streakCapValuesLudo");
                    // An empty object is turned into null, so readers of streakRewardsCarrom see
                    // null rather than an object with no entries.
                    if (PlayerDataCarromGame.streakRewardsCarrom.length() == 0) {
                        PlayerDataCarromGame.streakRewardsCarrom = null;
                    }
                }
                if (miscValuesConfig.has("CHALLENGE_BAR_PROBABILITY")) {
                    // Integer parse; a missing key leaves showChance at whatever value it held
                    // before.
                    ChallengeBar.showChance = Integer.parseInt(miscValuesConfig.getString("CHALLENGE_BAR_PROBABILITY"));
                }
                if (miscValuesConfig.has("sessionsWithoutQueen")) {
                    PlayerDataCarromGame.sessionsWithoutQueen = Integer.parseInt(miscValuesConfig.getString("sessionsWithoutQueen"));
                }
                if (miscValuesConfig.has("STRIKER_DAMPING")) {
                    // Striker and token physics values below are parsed as floats and only take
                    // effect on entities created after this assignment.
                    CarromBoardEntityCreator.strikerLinearDamping = Float.parseFloat(miscValuesConfig.getString("STRIKER_DAMPING"));
                }
                if (miscValuesConfig.has("STRIKER_DAMPING_AFTER_COLLISION")) {
                    CarromBoardEntityCreator.holeRadiusFactor = Float.parseFloat(miscValuesConfig.getString("STRIKER_DAMPING_AFTER_COLLISION"));
                }
                if (miscValuesConfig.has("STRIKER_DENSITY")) {
                    CarromBoardEntityCreator.strikerDensity = Float.parseFloat(miscValuesConfig.getString("STRIKER_DENSITY"));
                }
                if (miscValuesConfig.has("STRIKER_RESTITUTION")) {
                    CarromBoardEntityCreator.strikerRestitution = Float.parseFloat(miscValuesConfig.getString("STRIKER_RESTITUTION"));
                }
                if (miscValuesConfig.has("STRIKER_HIT_MIN_FORCE")) {
                    CarromBoardEntityCreator.strikerHitMinForce = Float.parseFloat(miscValuesConfig.getString("STRIKER_HIT_MIN_FORCE"));
                }
                if (miscValuesConfig.has("STRIKER_HIT_MAX_FORCE")) {
                    CarromBoardEntityCreator.strikerHitMaxForce = Float.parseFloat(miscValuesConfig.getString("STRIKER_HIT_MAX_FORCE"));
                }
                if (miscValuesConfig.has("TOKEN_RADIUS")) {
                    // The value is parsed as a float and then truncated toward zero, so "12.9"
                    // becomes 12 and "-0.5" becomes 0.
                    CarromBoardEntityCreator.tokenRadius = (int) Float.parseFloat(miscValuesConfig.getString("TOKEN_RADIUS"));
                }
                if (miscValuesConfig.has("TOKEN_DAMPING")) {
                    CarromBoardEntityCreator.tokenLinearDamping = Float.parseFloat(miscValuesConfig.getString("TOKEN_DAMPING"));
                }
                if (miscValuesConfig.has("TOKEN_FIRST_SHOT_DAMPING")) {
                    CarromBoardEntityCreator.specialTokenLinearDamping = Float.parseFloat(miscValuesConfig.getString("TOKEN_FIRST_SHOT_DAMPING"));
                }
                if (miscValuesConfig.has("TOKEN_DENSITY")) {
                    CarromBoardEntityCreator.tokenDensity = Float.parseFloat(miscValuesConfig.getString("TOKEN_DENSITY"));
                }
                if (miscValuesConfig.has("TOKEN_FIRST_TIME_DENSITY")) {
                    CarromBoardEntityCreator.specialTokenDensity = Float.parseFloat(miscValuesConfig.getString("TOKEN_FIRST_TIME_DENSITY"));
                }
                if (miscValuesConfig.has("TOKEN_RESTITUTION")) {
                    CarromBoardEntityCreator.tokenRestitution = Float.parseFloat(miscValuesConfig.getString("TOKEN_RESTITUTION"));
                }

                if (miscValuesConfig.has("TOKEN_STOP_MOVING_VEL_THRESHOLD")) {
                    // These three values go to CarromToken statics rather than to the entity
                    // creator.
                    CarromToken.slowSpeedThreshold = Float.parseFloat(miscValuesConfig.getString("TOKEN_STOP_MOVING_VEL_THRESHOLD"));
                }
                if (miscValuesConfig.has("TOKEN_STOP_MOVING_TIME_THRESHOLD")) {
                    CarromToken.stopDelay = Float.parseFloat(miscValuesConfig.getString("TOKEN_STOP_MOVING_TIME_THRESHOLD"));
                }
                if (miscValuesConfig.has("TOKEN_DAMPING_ON_SLOW_DOWN")) {
                    CarromToken.stopDamping = Float.parseFloat(miscValuesConfig.getString("TOKEN_DAMPING_ON_SLOW_DOWN"));
                }
                if (miscValuesConfig.has("streakCapValuesSNL")) {
                    PlayerDataCarromGame.streakRewardsSnl = miscValuesConfig.getJSONObject("streakCapValuesSNL");
                    // Same empty-to-null rule as the ludo streak values, here for snakes and
                    // ladder.
                    if (PlayerDataCarromGame.streakRewardsSnl.length() == 0) {
                        PlayerDataCarromGame.streakRewardsSnl = null;
                    }
                }
                if (miscValuesConfig.has("probabilityToLeave2P")) {
                    // Passed on as raw text, with parsing left to AILeaveCondition; the 4-player
                    // value further down takes the same path.
                    AILeaveCondition.setProbabilityToLeave2P(miscValuesConfig.getString("probabilityToLeave2P"));
                }
                if (miscValuesConfig.has("enableAISkin")) {
                    // Read with getBoolean directly, unlike most keys here, which are fetched with
                    // getString and parsed.
                    Dice.specialDiceEnabled = miscValuesConfig.getBoolean("enableAISkin");
                }
                if (miscValuesConfig.has("maxCoinsOnRecoverLostCoins")) {
                    // These two values are read through getInt directly instead of getString plus
                    // parseInt.
                    Constants.maxCoinsOnRecoverLostCoins = miscValuesConfig.getInt("maxCoinsOnRecoverLostCoins");
                }
                if (miscValuesConfig.has("maxCoinsOnDoubleCoins")) {
                    Constants.maxCoinsOnDoubleCoins = miscValuesConfig.getInt("maxCoinsOnDoubleCoins");
                }
                if (miscValuesConfig.has("defaultCoins")) {
                    // The starting wallet amounts take the integer-string parse used elsewhere;
                    // values already held by a wallet are not touched here.
                    PlayerWallet.initialRc = Integer.parseInt(miscValuesConfig.getString("defaultCoins"));
                }
                if (miscValuesConfig.has("defaultGems")) {
                    PlayerWallet.initialPc = Integer.parseInt(miscValuesConfig.getString("defaultGems"));
                }
                if (miscValuesConfig.has("probabilityToLeave4P")) {
                    AILeaveCondition.setProbabilityToLeave4P(miscValuesConfig.getString("probabilityToLeave4P"));
                }
                if (miscValuesConfig.has("coinsInPercent90offcoinpack")) {
                    // Overwrites reward value index 0 of the named product with the raw string. If
                    // getProductInfo returns null, the call throws and ends the pass.
                    InformationCenter.getProductInfo("percent90offcoinpack").setRewardValue(0, miscValuesConfig.getString("coinsInPercent90offcoinpack"));
                }
                if (miscValuesConfig.has("coinsInPercent60offcoinpack")) {
                    InformationCenter.getProductInfo("percent60offcoinpack").setRewardValue(0, miscValuesConfig.getString("coinsInPercent60offcoinpack"));
                }
                if (miscValuesConfig.has("coinsToGiveOnMenuIapPurchase")) {
                    JSONArray jsonArray = miscValuesConfig.getJSONArray("coinsToGiveOnMenuIapPurchase");
                    // The new array replaces any earlier one before the loop fills it. If an
                    // element fails getInt partway, the remaining slots stay 0, and the throw ends
                    // the pass.
                    LudoMenuView.coinsToGiveOnMenuIapPurchase = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // For example, [100, 250, 500] yields an int array of length 3 with those
                        // values in the same order.
                        LudoMenuView.coinsToGiveOnMenuIapPurchase[i] = jsonArray.getInt(i);
                    }
                }
                if (miscValuesConfig.has("welcomeBackReward")) {
                    // Every field inside is optional and read with getInt.
                    JSONObject welcomeJson = miscValuesConfig.getJSONObject("welcomeBackReward");
                    if (welcomeJson != null && !welcomeJson.equals("")) {
                        // The inner try limits a bad welcome-back field to skipping only the
                        // welcome-back fields after it. This is the last block, so nothing else in
                        // the pass is affected.
                        try {
                            if (welcomeJson.has("maxCoins")) {
                                ScreenWeclomeBackReward.maxCoins = welcomeJson.getInt("maxCoins");
                            }
                            if (welcomeJson.has("minCoins")) {
                                ScreenWeclomeBackReward.minCoins = welcomeJson.getInt("minCoins");
                            }
                            if (welcomeJson.has("minTimeInHrs")) {
                                // The "minTimeInHrs" key fills rewardThresholdHours; the JSON name
                                // and the field name differ.
                                ScreenWeclomeBackReward.rewardThresholdHours = welcomeJson.getInt("minTimeInHrs");
                            }
                            if (welcomeJson.has("coinsToGiveEveryHr")) {
                                ScreenWeclomeBackReward.coinsToGiveEveryHr = welcomeJson.getInt("coinsToGiveEveryHr");
                            }
                            if (welcomeJson.has("watchAdMultiplier")) {
                                ScreenWeclomeBackReward.watchAdMultiplier = welcomeJson.getInt("watchAdMultiplier");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Parsed "Ranks" tree, cleared by resetConfigs but not reloaded by reload.
     */
    public static JsonValue ranksJson = null;

    public static void loadRanks() {
        if (ranksJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("Ranks");
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();
                // Parsing into the tree comes first, so malformed text throws before parseRankJson
                // is called and ranksJson stays null.
                ranksJson = reader.parse(jsonString);
                // The raw string, not the parsed tree, is what parseRankJson receives.
                PlayerDataCarromGame.parseRankJson(jsonString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parsed "tasks" tree. loadAll loads it before any other config.
     */
    public static JsonValue tasksJson = null;

    public static void loadTasks() {
        if (tasksJson != null) {
            return;
        }
        try {
            String jsonString = RemoteConfigManager.getStringOrEmpty("tasks");
            if (jsonString != null && !jsonString.equals("")) {
                JsonReader reader = new JsonReader();
                tasksJson = reader.parse(jsonString);
                // The task list is rebuilt from the new tree before the current task is refreshed.
                CarromTaskInfo.createTasks(tasksJson);
                // Runs only after createTasks succeeds. Neither call runs if the string is empty
                // or fails to parse.
                CarromTaskInfo.refreshCurrentTask();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
