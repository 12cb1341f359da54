/*
 * Holds one seat of a Ludo match: its four tokens, its start tiles, the turn, idle, move and pick
 * timers, the chat and emoji messaging, and the AI setup for computer seats. The constructor
 * builds the tokens and start tiles, decides from the game mode whether the seat is human or AI,
 * and picks the turn-timer length. The view calls update() each frame. It rebuilds the score from
 * token progress, collects kill and return events, ranks tokens by progress, forces a move when a
 * turn or idle timer runs out, and fires AI timers and chat lines. onDiceRolled() moves a token
 * itself or leaves the choice to the player or AI. The static members hold tunables shared by
 * every seat, and loadMiscValues() writes values from one JSON resource into many other game
 * classes.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.CarromBoardEntityCreator;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.CarromPowerUpButton;
import com.taltavik.newgameproject.carrom.ChallengeBar;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.matchmaking.MatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromSaveMe;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class LudoPlayer {

    public final GamePlayStatusIcon statusIcon;
    public final TemplateMessage templateMessage;
    public final EmojiMessage emojiMessage;
    /**
     * Match-making data for the current player count; initAI draws the next opponent's logic and
     * luck names from it in PvP.
     */
    public MatchMakingInfo matchInfo;
    /**
     * Raised by onTokenKilled on the player it is called on, and zeroed by reset2.
     */
    public int killCount;
    /**
     * Rebuilt every update as baseScore plus the progress of each token. The value -999 marks a
     * finished player and stops the rebuild.
     */
    public int score;
    public int baseScore;
    /**
     * One-based seat number. It is used as playerId - 1 to index the view's status, home, message
     * and emoji bone arrays, so it must be at least 1.
     */
    public int playerId = -1;

    /**
     * Always holds four LudoToken objects, built in the constructor from the first four bones.
     */
    public ArrayList tokens;
    public ArrayList startTiles;
    public AILogic aiLogic;

    public boolean isHuman;
    public LuckProfile luckProfile;

    public AIData aiData;

    /**
     * Its length depends on mode and seat: 17 or 30 seconds by tutorial state, 40 outside PvP, and
     * aiTurnTime for AI seats, with later rules overriding earlier ones.
     */
    public Timer turnTimer;

    /**
     * Scratch list cleared at the start of every update, then filled with token kill events, or
     * with return events when no kill happened that frame.
     */
    public ArrayList pendingKills;

    /**
     * Colour and angle of the avatar timer ring, worked out in renderAvatar from how much of
     * turnTimer has passed.
     */
    public int alpha;
    public int red, green, blue;
    public float angle;
    /**
     * Delay before an AI seat calls aiLogic.chooseMove; started from the AI branch of onDiceRolled
     * and checked in update.
     */
    public Timer moveTimer;
    /**
     * Delay before the view's autoPlayTurn is called from update.
     */
    public Timer pickTimer;

    /**
     * Defaults shared by all seats; loadMiscValues may overwrite them and resetDefaults restores
     * them, though resetDefaults sets aiTurnTime to 10 rather than this 12.
     */
    public static float playerTurnTime = 17;
    public static float aiTurnTime = 12;
    public static int emojiProbability = 50;
    public static int dumbAIWinsThreshold = 3;
    /**
     * -1 means no ticking loop is playing; update starts sound 340 once and keeps its id here, and
     * startTurn and endTurn pause it and set this back to -1.
     */
    public long tickSoundId;

    /**
     * Both counters are zeroed in reset2 and are not changed anywhere else in this class.
     */
    public int rollCount;
    public int consecutiveRolls;

    /**
     * Counts consecutive human rolls made with under 4 seconds left on turnTimer; any slower roll
     * sets it back to zero.
     */
    public int quickRollCount;
    /**
     * Lowered by onTokenKilled; when it reaches zero the dice stay enabled only if the last roll
     * was a six.
     */
    public int tokensRemaining;
    public int tokensKilled;
    public boolean rolledSix;
    /**
     * Set by checkFinished once the shared turn counter reaches aiTurnIndex. After that, update
     * freezes the score at -999 and only refreshes token states.
     */
    public boolean finished;
    public boolean isReady;
    /**
     * Turn-counter value at which this AI seat leaves the match; -1 means it never leaves.
     */
    public int aiTurnIndex = -1;

    /**
     * Random short delay after which the seat sends its "enter" chat line, once.
     */
    public Timer entryTimer;
    /**
     * Exists only when initAI found a message profile; it paces the "silent" chat lines in update.
     */
    public Timer aiMessageTimer;
    public AIMessageProfile messageProfile;

    public int selectedIndex = -1;
    /**
     * Five-second limit that runs only while a turn is pending. When it finishes, update forces a
     * move just as when the turn timer runs out.
     */
    public Timer idleTimer = new Timer(5);
    /**
     * turnPending and forceSelect are set by a timeout in update and make onDiceRolled pick a move
     * instead of waiting for the player.
     */
    public boolean turnPending;
    public boolean forceSelect;

    /**
     * Set by setCurrentTile to the connection at index 1 of a tile, and read together with its
     * nextTile by onTokenKilled to aim the effect.
     */
    public LudoTile currentTile;


    /**
     * Temporary list filled and cleared within each update to rank tokens.
     */
    public ArrayList sortedTokens;

    public LudoColour colour;

    /** Shown under the status icon in debug builds while set; nothing sets it for Ludo players. */
    public PlayerDebugState debugState;

    /**
     * bones needs at least four entries, one per token, and startTiles gives one start tile per
     * entry. LudoGamePlayView.instance must already exist, because the player count, the human
     * index and the bone arrays are read from it.
     */
    public LudoPlayer(int playerID, LudoColour colour, Bone[] bones,
                      Bone[] startTiles
    ) {
        this.playerId = playerID;
        this.colour = colour;

        pendingKills = new ArrayList();
        matchInfo = MatchMakingLogic.getMatchInfo(LudoGamePlayView.instance.getPlayerCount());

        tokens = new ArrayList();
        sortedTokens = new ArrayList();
        for (int i = 0; i < 4; i++) {
            LudoToken token = new LudoToken(this, bones[i]);
            // In the quick PvP and quick vs-computer modes, tokens 0 and 1 start already on the
            // board.
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                if (i == 0 || i == 1) {
                    token.placeOnBoard();
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer
                    && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick && (i == 0 || i == 1)) {
                token.placeOnBoard();
            }
            this.tokens.add(token);
        }

        this.startTiles = new ArrayList();
        for (int i = 0; i < startTiles.length; i++) {
            // Start tile ids are 100 times the seat plus a one-based index, so seat 2 gets 201,
            // 202 and so on.
            this.startTiles.add(new LudoTile(100 * playerID + i + 1, startTiles[i]));
            ((LudoTile) this.startTiles.get(i)).isStart = true;
        }

        // Every seat starts human; initAI turns it into an AI seat.
        isHuman = true;

        // In PvP and vs-computer, every seat except the view's humanIndex becomes AI; in
        // pass-and-play the settings decide per seat.
        if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp || LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer) {
            if (playerID != LudoGamePlayView.instance.humanIndex) {
                initAI();
            }
        } else if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay) {
            if(PassNPlayGameSettings.isComputerPlayer(playerID))
                initAI();
        }


        // Human seats in modes other than pass-and-play get the "playerSuperLucky" luck profile
        // while career wins are below dumbAIWinsThreshold; with the default 3, a player with 2
        // wins still gets it.
        if (isHuman) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                matchInfo = MatchMakingLogic.getMatchInfo(LudoGamePlayView.instance.getPlayerCount());
            }
            if (PlayerDataCarromGame.getWins() < dumbAIWinsThreshold && LudoGamePlayView.gameMode != GameModeSettings.GameModes.passAndPlay) {
                luckProfile = LuckProfileManager.getPlayerProfile("playerSuperLucky");
            }

        }

        // Uses playerID - 1, so seat 1 takes element 0 of statusBones and homeBones.
        statusIcon = new GamePlayStatusIcon(this, LudoGamePlayView.instance.statusBones[playerID - 1],
                LudoGamePlayView.instance.homeBones[playerID - 1]);
        templateMessage = new TemplateMessage();
        emojiMessage = new EmojiMessage();

        if (TutorialManagerLudoGame.tutorialComplete) {
            turnTimer = new Timer(playerTurnTime);
        } else {
            turnTimer = new Timer(30);
        }

        // Outside PvP this replaces the tutorial-based length, so a human vs-computer seat gets 40
        // seconds.
        if(GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp){
            turnTimer = new Timer(40);
        }

        // Picks a random whole number of seconds from PlatformService.randomIntInRange(4, 7)
        // before the "enter" message.
        entryTimer = new Timer(PlatformService.randomIntInRange(4, 7));
        entryTimer.start();

        // For AI seats this reads aiData.getName(), which relies on initAI having set aiData
        // earlier in the constructor.
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            if (isHuman == false)
                BitmapCacher.loadFlags(aiData.getName());
            else
                BitmapCacher.loadFlags(PlayerDataCarromGame.getCountry());
        }

        // Applied last, so an AI seat always uses aiTurnTime, whatever the mode and tutorial
        // state.
        if (!isHuman)
            turnTimer = new Timer(aiTurnTime);
    }


    /**
     * Every key is optional, and most values are read as strings and then parsed. Because one
     * outer try covers all the keys, a bad value for one key skips every key after it, while keys
     * applied before it keep their new values.
     */
    public static void loadMiscValues() {
        String fileStr = "jsonFiles/ludo/miscValues.json";
        try {
            String str = LoadResources.readTextFile(fileStr);
            JSONObject jsonObject = new JSONObject(str);
            // A value of "17" becomes 17f; a value that is not a number throws, which ends the
            // rest of the load.
            if (jsonObject.has("playerTurnTimer"))
                playerTurnTime = Float.parseFloat(jsonObject.getString("playerTurnTimer"));
            // An empty object is stored as null rather than kept.
            if (jsonObject.has("streakCapValuesLudo")) {
                PlayerDataCarromGame.streakRewardsCarrom = jsonObject.getJSONObject("streakCapValuesLudo");
                if (PlayerDataCarromGame.streakRewardsCarrom.length() == 0)
                    PlayerDataCarromGame.streakRewardsCarrom = null;
            }
            if (jsonObject.has("useAimAssist")) {
                // The nested object must hold both "location" and "level" strings, or getString
                // throws.
                JSONObject jsonObject2 = jsonObject.getJSONObject("useAimAssist");
                PlayerDataCarromGame.setLevelRangeAndModes(jsonObject2.getString("location"), jsonObject2.getString("level"));
            }
            if(jsonObject.has("NO_OF_AI_TUTORIAL_MATCHES")){
                CarromDirectorLevelBased.aiTutorialStep = Integer.parseInt(jsonObject.getString("NO_OF_AI_TUTORIAL_MATCHES"));
            }
            // The three ANGLE_CORRECTION keys set the min and max aim offsets and the near and far
            // token distances in CarromStriker.
            if (jsonObject.has("ANGLE_CORRECTION_MIN")) {
                CarromStriker.minAimOffset = Float.parseFloat(jsonObject.getString("ANGLE_CORRECTION_MIN"));
            }
            if (jsonObject.has("ANGLE_CORRECTION_MAX")) {
                CarromStriker.maxAimOffset = Float.parseFloat(jsonObject.getString("ANGLE_CORRECTION_MAX"));
            }
            if (jsonObject.has("ANGLE_CORRECTION_DISTANCE_MIN")) {
                CarromStriker.nearTokenDistance = Float.parseFloat(jsonObject.getString("ANGLE_CORRECTION_DISTANCE_MIN"));
            }
            if (jsonObject.has("FORCE_PLAY_LEVELS")) {
                CarromDirectorLevelBased.tutorialWinLevel = Integer.parseInt(jsonObject.getString("FORCE_PLAY_LEVELS"));
            }
            if (jsonObject.has("CHALLENGE_BAR_PROBABILITY")) {
                ChallengeBar.showChance = Integer.parseInt(jsonObject.getString("CHALLENGE_BAR_PROBABILITY"));
            }

            if (jsonObject.has("ANGLE_CORRECTION_DISTANCE_MAX")) {
                CarromStriker.farTokenDistance = Float.parseFloat(jsonObject.getString("ANGLE_CORRECTION_DISTANCE_MAX"));
            }
            if (jsonObject.has("FREE_SAVE_ME_LEVELS")) {
                ScreenCarromSaveMe.maxMoves = Integer.parseInt(jsonObject.getString("FREE_SAVE_ME_LEVELS"));
            }
            if (jsonObject.has("GEMS_COST_POWER_UP")) {
                CarromPowerUpButton.gemCost = Integer.parseInt(jsonObject.getString("GEMS_COST_POWER_UP"));
            }
            if (jsonObject.has("turnTimerPlayer")) {
                CarromDirectorBasic.winBonusKey = jsonObject.getString("turnTimerPlayer");
            }
            if (jsonObject.has("turnTimerAI")) {
                CarromDirectorBasic.turnTimeLimit = Integer.parseInt(jsonObject.getString("turnTimerAI"));
            }
            if (jsonObject.has("sessionsWithoutQueen")) {
                PlayerDataCarromGame.sessionsWithoutQueen = Integer.parseInt(jsonObject.getString("sessionsWithoutQueen"));
            }
            // The striker and token keys below are written into CarromBoardEntityCreator and
            // CarromToken fields.
            if (jsonObject.has("STRIKER_DAMPING")) {
                CarromBoardEntityCreator.strikerLinearDamping = Float.parseFloat(jsonObject.getString("STRIKER_DAMPING"));
            }
            if (jsonObject.has("STRIKER_DAMPING_AFTER_COLLISION")) {
                CarromBoardEntityCreator.holeRadiusFactor = Float.parseFloat(jsonObject.getString("STRIKER_DAMPING_AFTER_COLLISION"));
            }
            if (jsonObject.has("STRIKER_DENSITY")) {
                CarromBoardEntityCreator.strikerDensity = Float.parseFloat(jsonObject.getString("STRIKER_DENSITY"));
            }
            if (jsonObject.has("STRIKER_RESTITUTION")) {
                CarromBoardEntityCreator.strikerRestitution = Float.parseFloat(jsonObject.getString("STRIKER_RESTITUTION"));
            }
            if (jsonObject.has("STRIKER_HIT_MIN_FORCE")) {
                CarromBoardEntityCreator.strikerHitMinForce = Float.parseFloat(jsonObject.getString("STRIKER_HIT_MIN_FORCE"));
            }
            if (jsonObject.has("STRIKER_HIT_MAX_FORCE")) {
                CarromBoardEntityCreator.strikerHitMaxForce = Float.parseFloat(jsonObject.getString("STRIKER_HIT_MAX_FORCE"));
            }
            if (jsonObject.has("TOKEN_RADIUS")) {
                // Parsed as a float and then cut to an int, so "7.9" becomes 7.
                CarromBoardEntityCreator.tokenRadius = (int) Float.parseFloat(jsonObject.getString("TOKEN_RADIUS"));
            }
            if (jsonObject.has("TOKEN_DAMPING")) {
                CarromBoardEntityCreator.tokenLinearDamping = Float.parseFloat(jsonObject.getString("TOKEN_DAMPING"));
            }
            if (jsonObject.has("TOKEN_FIRST_SHOT_DAMPING")) {
                CarromBoardEntityCreator.specialTokenLinearDamping = Float.parseFloat(jsonObject.getString("TOKEN_FIRST_SHOT_DAMPING"));
            }
            if (jsonObject.has("TOKEN_DENSITY")) {
                CarromBoardEntityCreator.tokenDensity = Float.parseFloat(jsonObject.getString("TOKEN_DENSITY"));
            }
            if (jsonObject.has("TOKEN_FIRST_TIME_DENSITY")) {
                CarromBoardEntityCreator.specialTokenDensity = Float.parseFloat(jsonObject.getString("TOKEN_FIRST_TIME_DENSITY"));
            }
            if (jsonObject.has("TOKEN_RESTITUTION")) {
                CarromBoardEntityCreator.tokenRestitution = Float.parseFloat(jsonObject.getString("TOKEN_RESTITUTION"));
            }
            if (jsonObject.has("TOKEN_STOP_MOVING_VEL_THRESHOLD")) {
                CarromToken.slowSpeedThreshold = Float.parseFloat(jsonObject.getString("TOKEN_STOP_MOVING_VEL_THRESHOLD"));
            }
            if (jsonObject.has("TOKEN_STOP_MOVING_TIME_THRESHOLD")) {
                CarromToken.stopDelay = Float.parseFloat(jsonObject.getString("TOKEN_STOP_MOVING_TIME_THRESHOLD"));
            }
            if (jsonObject.has("TOKEN_DAMPING_ON_SLOW_DOWN")) {
                CarromToken.stopDamping = Float.parseFloat(jsonObject.getString("TOKEN_DAMPING_ON_SLOW_DOWN"));
            }
            if (jsonObject.has("streakCapValuesSNL")) {
                PlayerDataCarromGame.streakRewardsSnl = jsonObject.getJSONObject("streakCapValuesSNL");
                if (PlayerDataCarromGame.streakRewardsSnl.length() == 0)
                    PlayerDataCarromGame.streakRewardsSnl = null;
            }
            if (jsonObject.has("aiTurnTimer"))
                aiTurnTime = Float.parseFloat(jsonObject.getString("aiTurnTimer"));
            // The chained assignment gives the same chance to SnakesAndLadderPlayer and to this
            // class.
            if (jsonObject.has("emojiProbability"))
                SnakesAndLadderPlayer.emojiProbability = emojiProbability = Integer.parseInt(jsonObject.getString("emojiProbability"));
            if(jsonObject.has("killTutorialCount")) {
                PlayerDataCarromGame.defaultLimit = Integer.parseInt(jsonObject.getString("killTutorialCount"));
            }
            if(jsonObject.has("rateMeCondition")) {
                PlayerDataCarromGame.defaultDifficulty = jsonObject.getString("rateMeCondition");
            }
            if(jsonObject.has("interstitialThreshold")) {
                Game.minSessionsForAd = Integer.parseInt(jsonObject.getString("interstitialThreshold"));
            }

            if (jsonObject.has("dumbAIWinsThreshold")) {
                dumbAIWinsThreshold = Integer.parseInt(jsonObject.getString("dumbAIWinsThreshold"));
            }
            if (jsonObject.has("showAllOptions")) {
                RemoteConfigReader.showAllOptions = Boolean.parseBoolean(jsonObject.getString("showAllOptions"));
            }

            if(jsonObject.has("undoButtonCost")){
                Undobutton.undoCost = Integer.parseInt(jsonObject.getString("undoButtonCost"));
            }

            if(jsonObject.has("undoButtonCostMax")){
                Undobutton.maxUndoCost = Integer.parseInt(jsonObject.getString("undoButtonCostMax"));
            }

            if(jsonObject.has("undoButtonIncrementCost")){
                Undobutton.undoCostStep = Integer.parseInt(jsonObject.getString("undoButtonIncrementCost"));
            }

            if(jsonObject.has("defaultCoins")){
                PlayerWallet.initialRc = Integer.parseInt(jsonObject.getString("defaultCoins"));
            }
            if(jsonObject.has("defaultGems")){
                PlayerWallet.initialPc = Integer.parseInt(jsonObject.getString("defaultGems"));
            }
            if(jsonObject.has("maxCoinsOnRecoverLostCoins")){
                // Read with getInt, unlike most keys, so a JSON number works here directly.
                Constants.maxCoinsOnRecoverLostCoins = jsonObject.getInt("maxCoinsOnRecoverLostCoins");
            }
            if(jsonObject.has("maxCoinsOnDoubleCoins")){
                Constants.maxCoinsOnDoubleCoins = jsonObject.getInt("maxCoinsOnDoubleCoins");
            }
            if(jsonObject.has("undoButtonSnakeAndLadderCost")){
                UndoButtonSnakeAndLadder.undoCost = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderCost"));
            }

            if(jsonObject.has("undoButtonSnakeAndLadderCostMax")){
                UndoButtonSnakeAndLadder.maxUndoCost = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderCostMax"));
            }

            if(jsonObject.has("undoButtonSnakeAndLadderIncrementCost")){
                UndoButtonSnakeAndLadder.undoCostStep = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderIncrementCost"));
            }

            if(jsonObject.has("coinsInPercent90offcoinpack")){
                // The coin amount string is stored as reward value 0 of the named product.
                InformationCenter.getProductInfo("percent90offcoinpack").setRewardValue(0 , jsonObject.getString("coinsInPercent90offcoinpack"));
            }
            if(jsonObject.has("coinsInPercent60offcoinpack")){
                InformationCenter.getProductInfo("percent60offcoinpack").setRewardValue(0 , jsonObject.getString("coinsInPercent60offcoinpack"));
            }
            if(jsonObject.has("menuButtonsEnableCondition")){
                ViewCarromMenu.offerConfig = jsonObject.getJSONObject("menuButtonsEnableCondition");
            }
            if(jsonObject.has("coinsToGiveOnMenuIapPurchase")){
                JSONArray jsonArray1 = jsonObject.getJSONArray("coinsToGiveOnMenuIapPurchase");
                // The array is replaced by a new one of the JSON array's length, so the config
                // decides how many entries it has.
                LudoMenuView.coinsToGiveOnMenuIapPurchase = new int[jsonArray1.length()];
                for (int i = 0; i < jsonArray1.length(); i++) {
                    LudoMenuView.coinsToGiveOnMenuIapPurchase[i] = jsonArray1.getInt(i);
                }
            }

            if(jsonObject.has("welcomeBackReward")){
                JSONObject welcomeBackRewardObject = jsonObject.getJSONObject("welcomeBackReward");
                if(welcomeBackRewardObject != null && !welcomeBackRewardObject.equals("")){
                    // The inner try catches an error inside the welcome-back block, and the fields
                    // set before the error keep their values.
                    try {
                        if(welcomeBackRewardObject.has("maxCoins")){
                            ScreenWeclomeBackReward.maxCoins = welcomeBackRewardObject.getInt("maxCoins");
                        }
                        if(welcomeBackRewardObject.has("minCoins")){
                            ScreenWeclomeBackReward.minCoins = welcomeBackRewardObject.getInt("minCoins");
                        }
                        if(welcomeBackRewardObject.has("minTimeInHrs")){
                            ScreenWeclomeBackReward.rewardThresholdHours = welcomeBackRewardObject.getInt("minTimeInHrs");
                        }
                        if(welcomeBackRewardObject.has("coinsToGiveEveryHr")){
                            ScreenWeclomeBackReward.coinsToGiveEveryHr = welcomeBackRewardObject.getInt("coinsToGiveEveryHr");
                        }
                        if(welcomeBackRewardObject.has("watchAdMultiplier")){
                            ScreenWeclomeBackReward.watchAdMultiplier = welcomeBackRewardObject.getInt("watchAdMultiplier");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    System.out.println("Calculate");
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the shared tunables back to fixed values and clears the shared leave counter;
     * dumbAIWinsThreshold is left as it is.
     */
    public static void resetDefaults() {
        LudoToken.DEFAULT_STEP = 1;
        playerTurnTime = 17;
        aiTurnTime = 10;
        emojiProbability = 50;
        leaveTurnCounter = -1;
    }

    /**
     * Shared by all seats. scheduleLeaveTurn adds 6 to 10 to it for each leaving AI, so a second
     * leaver is always scheduled after the first.
     */
    public static int leaveTurnCounter = -1;

    public static void resetLeaveTurnCounter() {
        leaveTurnCounter = -1;
    }

    /**
     * True after 60% of the turn has passed; for a 17-second timer that is after 10.2 seconds.
     */
    public final boolean isTurnTimerLow() {
        return (this.turnTimer.getElapsedTime() / this.turnTimer.getDuration()) > .6f;
    }

    public boolean isMoveTimerRunning() {
        return moveTimer != null && moveTimer.isRunning();
    }

    /**
     * Sends the "kill" chat line toward the killed token's owner. It then updates this player's
     * kill and token counts, and for a PvP human it adds to the stored career kills.
     */
    public void onTokenKilled(LudoToken killedToken) {
        sendChatMessage("kill", killedToken.player);

        // The effect is shown only while the board is animating and this player is not the one to
        // move. This branch needs both currentTile and its nextTile to be set.
        if (LudoGamePlayView.isAnimating() && !LudoGamePlayView.instance.isCurrentPlayer(this)) {
            LudoTile attackerCurrentTile = this.currentTile;
            float attackerTileX = attackerCurrentTile.x;
            float attackerTileY = attackerCurrentTile.y;

            LudoTile attackerNextTile = this.currentTile.nextTile;
            float offsetDirectionX = attackerNextTile.x;
            float offsetDirectionY = attackerNextTile.y;

            Point secondPoint = Utility.getDirectionPoint(attackerTileX, attackerTileY, offsetDirectionX, offsetDirectionY);
            float angleToKiller = Utility.getAngle(secondPoint.x, secondPoint.y);
            // Negating, subtracting 90 and adding 180 turn the angle by a net 90 degrees from the
            // direction between the two tiles.
            angleToKiller = -angleToKiller;
            //rotate angle by 180

            angleToKiller -= 90;
            angleToKiller += 180;

            int id = PlatformService.stringToId("unlock");
            VFX.createVFX(id, attackerTileX, attackerTileY, false, 1, angleToKiller, 1.0f, AboveGUIEntitiy.getGuiLayer());
        }

        this.tokensRemaining--;
        this.killCount++;
        // Count kills of the human player in PvP
        if (isHuman && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            PlayerDataCarromGame.incrementKills();
        }
        if (tokensRemaining == 0) {
            // With no tokens left, the dice stay enabled only when the last roll was a six.
            LudoGamePlayView.instance.setDiceEnabled(rolledSix);
        }

    }

    /**
     * Drops the message when two or more template messages are already pending. Only an AI seat
     * with a message profile that has not finished replies, and only when a random draw from 0 to
     * 101 falls below the profile's reply chance.
     */
    public final void onMessageReceived(String message, LudoPlayer sender) {
        if (TemplateMessage.pendingCount >= 2) {
            return;
        }
        if (message != null && !isHuman && messageProfile != null && !finished
                && PlatformService.randomIntInRange(0, 101) < messageProfile.getReplyChance()) {
            // Reply with an emoji or with a template message
            if (PlatformService.randomIntInRange(0, 101) < emojiProbability && EmojiMessage.activeMessageCount == 0) {
                emojiMessage.queueEmojiForLudo(message, sender);
            } else {
                templateMessage.queueReply(message);
            }
        }
    }

    /**
     * Does nothing without a message profile, so human seats and seats without a profile stay
     * quiet. Passing null for the recipients skips the emoji path and always shows the template
     * line.
     */
    public void sendChatMessage(String eventName, LudoPlayer... to) {
        if (messageProfile != null && !finished) {
            int randomInt = PlatformService.randomIntInRange(0, 101);
            if (randomInt < emojiProbability && EmojiMessage.activeMessageCount == 0 && to != null) {
                // When several recipients are given, the emoji goes to one of them chosen at
                // random.
                emojiMessage.queueEmojiForLudo(eventName, to[PlatformService.randomIndex(to.length)]);
                return;
            }
            templateMessage.showMessage(eventName, messageProfile.getMessage(eventName));
        }
    }

    public void onPlayerEvent(LudoPlayer killer) {
    }


    public void updateTemplateMessage() {
        if (!templateMessage.isShowingMessage())
            templateMessage.startEnter();
    }

    /**
     * Drawn in this order, so the template message appears over the emoji, and both appear over
     * the status icon.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        statusIcon.drawIcon(spriteBatch);
        emojiMessage.render(spriteBatch);
        templateMessage.render(spriteBatch);
    }

    /**
     * Counts the tokens that canMoveBy the roll and remembers the last one. With none, it disables
     * the dice. With one, it moves that token, or hands it to the tutorial for a human still in
     * the tutorial. Otherwise a token is chosen by the shortcuts, by a forced random pick, or by
     * the AI.
     */
    public void onDiceRolled(int roll) {

        if (roll == 6)
            rolledSix = true;
        else
            rolledSix = false;

        if (isHuman) {
            // A roll made with under 4 seconds left counts as quick; 3 quick rolls in a row give
            // quickRollCount 3, and one slower roll sets it back to 0.
            if (this.turnTimer.getRemainingSeconds() < 4) {
                quickRollCount++;
            } else
                quickRollCount = 0;
        }

        LudoGamePlayView.instance.setLastDice(roll);

        int movableCount = 0;
        int movableIndex = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).canMoveBy(roll)) {
                movableCount++;
                movableIndex = i;
            }
        }

        if (movableCount == 0) {
            //No move available,end turn
            LudoGamePlayView.instance.setDiceEnabled(false);
            return;
        } else if (movableCount == 1) {
            //A single move to play,perform automatically
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(movableIndex));
            } else {
                ((LudoToken) tokens.get(movableIndex)).performMove();
            }
        } else if (movableCount == 4 && allTokensFinished()) {
            //All four tokens can move; move the first one

            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(0));
            } else {
                ((LudoToken) tokens.get(0)).performMove();
            }
        } else  //Player needs to choose a token
        {
            showTutorialHint(roll);
            boolean canPlay = true;
            // With a six, the shortcut below is allowed only when no token has a current tile yet.
            if (roll == 6) {
                canPlay = allTokensAtBase();
            }

            // Once the tutorial is done and every token on the board shares one tile, the first
            // movable token moves and the method returns, because any of them gives the same
            // result.
            if (allTokensOnSameTile() && canPlay) {
                if (TutorialManagerLudoGame.tutorialComplete) {
                    for (int i = 0; i < tokens.size(); i++) {
                        if (((LudoToken) tokens.get(i)).isMovable()) {
                            ((LudoToken) tokens.get(i)).performMove();
                            break;
                        }
                    }
                    return;
                }
            }

            // A timed-out human turn picks a movable token at random. forceSelect is used up here,
            // but turnPending stays set.
            if (isHuman && (turnPending || forceSelect)) {
                forceSelect = false;
                //Auto move token
                ArrayList moveable = new ArrayList();
                for (int i = 0; i < tokens.size(); i++) {
                    if (((LudoToken) tokens.get(i)).isMovable()) {
                        moveable.add(tokens.get(i));
                    }
                }
                int selection = PlatformService.randomIndex(moveable.size());
                ((LudoToken) moveable.get(selection)).performMove();
            } else {
                // A pending AI turn chooses at once; otherwise the move timer adds a short delay,
                // and update calls chooseMove when it ends.
                if (isHuman == false) {
                    if (turnPending) {
                        aiLogic.chooseMove(roll);
                    } else {
                        startMoveTimer();
                    }
                }
            }
        }
    }

    public void showCenterVFX(int id) {
        // The effect is centred at half of GameManager.screenWidth and screenHeight, at scale 3
        // on the GUI layer.
        VFX.createVFX(id, GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, false, 1, 0, 3, AboveGUIEntitiy.getGuiLayer());
    }

    /**
     * PvP AI moves wait a random 1 to 2 seconds, and other modes wait 0.2 seconds; the timer is
     * started right away.
     */
    public void startMoveTimer() {
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            int randomInt = PlatformService.randomIntInRange(0, 101);
            if (randomInt < 0 && TutorialManagerLudoGame.tutorialComplete) {
                moveTimer = new Timer(9999);
            } else {
                moveTimer = new Timer(PlatformService.randomIntInRange(1, 2));
            }
        } else {
            moveTimer = new Timer(0.2f);
        }
        moveTimer.start();
    }

    public void onPointerPressed(int x, int y) {
        for (int i = 0; i < tokens.size(); i++)
            ((LudoToken) tokens.get(i)).pointerPressed(x, y);
    }

    /**
     * A touched template message goes to every other seat. A touched emoji goes only to the seat
     * whose number is in the target bone's name.
     */
    public void handleMessageTouch(int x, int y) {
        if (templateMessage.onTouch(x, y)) {
            ArrayList players = LudoGamePlayView.instance.players;
            for (int i = 0; i < players.size(); i++) {
                if (((LudoPlayer) players.get(i)).playerId != playerId)
                    ((LudoPlayer) players.get(i)).onMessageReceived(templateMessage.getCurrentMessage(), this);
            }

        }

        if (emojiMessage.handleTouch(x, y)) {
            ArrayList players = LudoGamePlayView.instance.players;
            if (emojiMessage.targetBone != null) {
                String boneName = emojiMessage.targetBone.toString();
                if (boneName != null) {
                    // Taking out "P" and "_emoji" turns a name like "P3_emoji" into 3. Any other
                    // name format makes Integer.parseInt throw.
                    boneName = boneName.replace("P", "");
                    boneName = boneName.replace("_emoji", "");
                    int boneId = Integer.parseInt(boneName);

                    for (int i = 0; i < players.size(); i++) {
                        if (((LudoPlayer) players.get(i)).playerId == boneId) {
                            ((LudoPlayer) players.get(i)).onMessageReceived(emojiMessage.getCurrentEmojiName(), this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts array in place between both indices, inclusive, by descending getProgress; progress
     * values 5, 20, 12 end up ordered 20, 12, 5. The pivot is the token at the middle index, and
     * its progress is read again on each comparison.
     */
    public void quickSort(int lowerIndex, int higherIndex, ArrayList array) {
        int i = lowerIndex;
        int j = higherIndex;
        // For lowerIndex 2 and higherIndex 7 the middle index is 2 + 5 / 2 = 4.
        int diff = higherIndex - lowerIndex;
        int middleIndex = diff / 2;
        middleIndex += lowerIndex;

        // calculating pivot number, I am taking pivot as middle index number
        LudoToken pivot = ((LudoToken) array.get(middleIndex));
        // Divide into two arrays
        while (i <= j) {
            /**
             * Tokens are sorted by descending progress: skip tokens already on
             * the correct side of the pivot, then exchange the pair found.
             */
            while (((LudoToken) array.get(i)).getProgress() > pivot.getProgress()) {
                i++;
            }
            while (((LudoToken) array.get(j)).getProgress() < pivot.getProgress()) {
                j--;
            }
            if (i <= j) {
                swapTokens(i, j, array);
                //move index to next position on both sides
                i++;
                j--;
            }
        }
        // calls quickSort() method recursively
        if (lowerIndex < j)
            quickSort(lowerIndex, j, array);
        // Each side of the partition is sorted recursively only if it still holds more than one
        // element.
        if (i < higherIndex)
            quickSort(i, higherIndex, array);
    }

    /**
     * Readies the seat for a new round: timers, messages, tokens and counters are reset, and the
     * turn timer is rebuilt with the same rules as in the constructor.
     */
    public void reset2() {
        aiTurnIndex = -1;
        // The shared counter is cleared before scheduling, so the new leave index is -1 plus 6 to
        // 10.
        resetLeaveTurnCounter();
        scheduleLeaveTurn();
        score = baseScore = 0;
        statusIcon.reset();
        templateMessage.resetAll();
        emojiMessage.resetEmojiMessage();
        if (moveTimer != null) moveTimer.stop();
        if (pickTimer != null) pickTimer.stop();
        if (idleTimer != null) idleTimer.stop();
        setTurnPending(false);
        if (TutorialManagerLudoGame.tutorialComplete) {
            turnTimer = new Timer(playerTurnTime);
        } else {
            turnTimer = new Timer(30);
        }
        if(GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp){
            turnTimer = new Timer(40);
        }
        if (!isHuman)
            turnTimer = new Timer(aiTurnTime);
        entryTimer = new Timer(PlatformService.randomIntInRange(4, 7));
        entryTimer.start();
        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).reset();
        }
        rollCount = 0;
        consecutiveRolls = 0;
        killCount = 0;
    }

    /**
     * A forcedDuration of -1 means choose the delay here: a random half to one second in PvP, and
     * 0.2 seconds otherwise.
     */
    public void startPickTimer(int forcedDuration) {
        if (forcedDuration != -1)
            pickTimer = new Timer(forcedDuration);
        else {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                pickTimer = new Timer(PlatformService.randomFloatInRange(.5f, 1));
            } else
                pickTimer = new Timer(0.2f);
        }
        pickTimer.start();
        // A finished seat also has its dice disabled as soon as the timer starts.
        if (finished) LudoGamePlayView.instance.setDiceEnabled(false);
    }

    public void setTurnPending(boolean pending) {
        // Clearing the pending flag also stops the idle timer, so it cannot force a move later.
        if (pending == false)
            idleTimer.stop();
        turnPending = pending;
    }

    public void setCurrentTile(LudoTile tile) {
        // Stores the connection at index 1 of the tile, not the tile itself; the tile must have at
        // least two connections.
        currentTile = (LudoTile) tile.connections.get(1);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void startTurn() {
        // Pauses the ticking sound 340 and clears its id, so update can start it fresh when this
        // turn runs low.
        SoundManager.pauseSound(340);
        tickSoundId = -1;
        turnTimer.start();

        // The idle timer runs only for a turn already marked pending.
        if (isTurnPending()) {
            idleTimer.start();
        }
    }

    public void endTurn() {
        SoundManager.pauseSound(340);
        tickSoundId = -1;
        // Sets the avatar ring angle back to 360, the value renderAvatar lerps from.
        angle = 360;
        idleTimer.stop();
        turnTimer.stop();
    }

    public final void swapTokens(int left, int right, ArrayList array) {
        // Swaps inside the platform list's items array; both indices must be inside the list.
        Collections.swap(array.items, left, right);
    }

    public void update() {

        pendingKills.clear();
        if (!finished) {
            // -999 is the finished marker; otherwise the score is rebuilt from baseScore each
            // frame.
            if (score != -999)
                score = baseScore;


            for (int i = 0; i < tokens.size(); i++) {

                LudoToken token = (LudoToken) tokens.get(i);
                token.update();

                int killEvent = token.getKillEvent();
                // A kill event of -1 means no kill this frame.
                if (killEvent != -1)
                    pendingKills.add(killEvent);

                if (score != -999)
                    score += token.getProgress();

            }

            // Return events count only when no token reported a kill, and only for tokens not at
            // home.
            if (pendingKills.size() == 0) {
                for (int i = 0; i < tokens.size(); i++) {

                    LudoToken token = (LudoToken) tokens.get(i);
                    if (token.info.isHome == false) {
                        int returnEvent = token.getReturnEvent();
                        if (returnEvent != -1)
                            pendingKills.add(returnEvent);
                    }
                }
            }


            //Calculate token ranks
            //All tokens are ranked primarily by their progress points
            sortedTokens.addAll(tokens);
            for (int i = 0; i < sortedTokens.size(); i++) {
                LudoToken token = (LudoToken) sortedTokens.get(i);
                //If a token is finished/at base/killed;it isn't ranked
                if (token.info.isFinished || token.info.isHome || token.info.killed) {
                    sortedTokens.remove(token);
                    token.info.rank = -1;
                    i--;
                }
            }
            if (sortedTokens.size() > 0) {
                // After the descending sort, rank 0 goes to the token with the most progress.
                quickSort(0, sortedTokens.size() - 1, sortedTokens);
                for (int i = 0; i < sortedTokens.size(); i++) {
                    ((LudoToken) sortedTokens.get(i)).info.rank = i;
                }
            }
            //Clear temporary array
            sortedTokens.clear();
            // On a timeout, PvP marks the turn pending and pass-and-play sets forceSelect, and
            // onDiceRolled reads these flags. A diceValue of -999 means no roll yet, so the view
            // plays the turn itself; otherwise, once the dice stop, the current value is fed back
            // to force a pick.
            if (turnTimer.hasFinished() || idleTimer.hasFinished()) {
                //Force a token pick once the turn runs out
                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                    turnPending = true;
                }
                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
                    forceSelect = true;
                }

                if (LudoGamePlayView.instance.diceValue == -999) {
                    LudoGamePlayView.instance.autoPlayTurn();
                } else if (!LudoGamePlayView.instance.dice.isRolling()) {
                    onDiceRolled(LudoGamePlayView.instance.diceValue);
                }

                endTurn();
                if (moveTimer != null) moveTimer.stop();
                if (pickTimer != null) pickTimer.stop();
            }

            if (turnTimer.getRemainingSeconds() <= 5) {
                // Only a human seat ticks, and it starts once per turn because tickSoundId must
                // still be -1.
                if (tickSoundId == -1 && isHuman)
                    tickSoundId = SoundManager.playSound(340, 1, true);
            }

            // The move timer is started only in onDiceRolled's AI branch, so aiLogic is set by the
            // time it finishes.
            if (moveTimer != null && moveTimer.hasFinished()) {
                moveTimer.stop();
                aiLogic.chooseMove(LudoGamePlayView.instance.diceValue);
            }
            if (pickTimer != null && pickTimer.hasFinished()) {
                pickTimer.stop();
                LudoGamePlayView.instance.autoPlayTurn();
            }


            // While slowMessageSent is false, this seat teases the seat whose turn it is once more
            // than 60% of that turn has passed; the line is sent once until resetSlowMessage.
            if(!slowMessageSent) {
                LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurn);
                if(player.playerId != playerId && player.isTurnTimerLow() ) {
                    slowMessageSent = true;
                    sendChatMessage("slow", player);
                }
            }

            // Stopping the timer keeps the "enter" line from being sent again.
            if (entryTimer.hasFinished()) {
                entryTimer.stop();
                sendChatMessage("enter", null);
            }

        } else {
            // A finished seat keeps score -999, so it stays below any real score, and its tokens
            // only refresh their state.
            score = -999;
            for (int i = 0; i < tokens.size(); i++) {
                ((LudoToken) tokens.get(i)).updateState();
            }
        }

        statusIcon.update();

        // The template message gets this seat's bone only while it is showing, and null otherwise.
        if (templateMessage.isShowingMessage()) {
            templateMessage.update(LudoGamePlayView.instance.messageBones[playerId - 1]);
        } else {
            templateMessage.update(null);
        }
        if (emojiMessage.isIdle()) {
            emojiMessage.updateEmoji(LudoGamePlayView.instance.emojiBones[playerId - 1]);
        } else {
            emojiMessage.updateEmoji(null);
        }

        if (aiMessageTimer != null && aiMessageTimer.hasFinished()) {

            // When the timer ends and the current turn has lasted at least its length, the seat
            // sends "silent" toward the other seats that have two or more finished tokens. The
            // timer then restarts with a fresh interval from the profile.
            if (LudoGamePlayView.instance.getTurnTime() >= aiMessageTimer.getDuration()) {
                ArrayList candidates = new ArrayList();
                for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                    LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
                    //Skip self
                    if (player.playerId != playerId) {
                        //Check for multiple finished tokens
                        if (player.countFinishedTokens() >= 2)
                            candidates.add(player);

                    }
                }
                if (candidates.size() > 0) {
                    LudoPlayer[] otherPlayers = new LudoPlayer[candidates.size()];
                    for (int j = 0; j < otherPlayers.length; j++) {
                        otherPlayers[j] = (LudoPlayer) candidates.get(j);
                    }
                    sendChatMessage("silent", otherPlayers);
                }
            }
            aiMessageTimer.reset(messageProfile.getMessageInterval());
        }
    }

    /**
     * Also true when there are no tokens, since no token fails the check.
     */
    public boolean allTokensFinished() {
        for (int i = 0; i < tokens.size(); i++) {
            if (!((LudoToken) tokens.get(i)).info.isFinished)
                return false;
        }
        return true;
    }

    /**
     * A token with a null current tile counts as at base.
     */
    public boolean allTokensAtBase() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).currentTile != null)
                return false;
        }
        return true;
    }

    /**
     * Finds the first token on the board that is not at home, then checks that every token with a
     * tile shares it; tokens at base are ignored. Two at base and two on tile X give true, and no
     * token on the board gives false.
     */
    public boolean allTokensOnSameTile() {
        LudoTile t = null;
        for (int i = 0; i < tokens.size(); i++) {
            LudoToken token = (LudoToken) tokens.get(i);
            if (token.currentTile != null && !token.info.isHome) {
                t = token.currentTile;
                break;
            }
        }
        if (t == null)
            return false;

        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).currentTile != null
                    && !((LudoToken) tokens.get(i)).currentTile.equals(t))
                return false;
        }
        return true;
    }

    public boolean allTokensInHome() {
        for (int i = 0; i < tokens.size(); i++) {
            if (!((LudoToken) tokens.get(i)).info.isHome)
                return false;
        }
        return true;
    }

    public void setColourFromAngle(float newAngle) {
        // Angles of 180 and above use one set of endpoint colours and lower angles use another,
        // with Utility.mapValue doing the interpolation. Alpha is always 255.
        if (newAngle >= 180) {
            red = (int) Utility.mapValue(360, 0, newAngle, 180, 255);
            green = (int) Utility.mapValue(360, 255, newAngle, 180, 255);
            blue = (int) Utility.mapValue(360, 0, newAngle, 180, 0);
        } else {
            red = (int) Utility.mapValue(180, 255, newAngle, 0, 255);
            green = (int) Utility.mapValue(180, 255, newAngle, 0, 0);
            blue = (int) Utility.mapValue(180, 0, newAngle, 0, 0);
        }
        alpha = 255;
    }

    public final void scheduleLeaveTurn() {
        // Returns at once unless this is an AI seat in PvP after the tutorial. It goes on only
        // when a draw from 0 to 101 is not above the AILeaveCondition chance for two-player or
        // multi-player matches.
        if (GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp || isHuman || PlatformService.randomIntInRange(0, 101) > (Integer) (LudoGamePlayView.instance.getPlayerCount() > 2 ? AILeaveCondition.multiPlayerChance : AILeaveCondition.twoPlayerChance).getValue() || TutorialManagerLudoGame.tutorialComplete == false)
            return;

        // Adds 6 to 10 to the shared counter: starting at -1 with a draw of 7 gives leave index 6,
        // and the next leaving AI drawing 8 gets 14.
        leaveTurnCounter += PlatformService.randomIntInRange(6, 10);
        aiTurnIndex = leaveTurnCounter;
    }

    /**
     * Only AI tokens on the board are checked. For each one exposed within the AI's unsafeRange of
     * a token whose ID equals player, an "unsafe" line is sent; break leaves only the per-tile
     * loop, so one call can send several lines.
     */
    public void warnUnsafeTokens(int player) {
        for (int i = 0; i < tokens.size(); i++) {
            LudoToken token = (LudoToken) tokens.get(i);
            //Check AI tokens that are on the board
            if (token.currentTile != null && !isHuman) {
                //Get tiles within unsafe distance
                ArrayList unsafeTiles = LudoGamePlayView.instance.getTilesInRange(token, token.currentTile, (int) aiLogic.config
                        .getValue("unsafeRange"), -1);
                for (int j = 0; j < unsafeTiles.size(); j++) {
                    //Check each tile for enemy tokens
                    LudoTile outer = (LudoTile) unsafeTiles.get(j);
                    for (int k = 0; k < outer.tokensOnTile.size(); k++) {
                        if (((LudoToken) outer.tokensOnTile
                                .get(k)).ID == player && token.info.exposed) {
                            //Unsafe token,fire notification!
                            sendChatMessage("unsafe", ((LudoToken) outer.tokensOnTile
                                    .get(k)).player);
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean hasTokenFinished() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.isFinished)
                return true;
        }
        return false;
    }

    public void checkFinished() {
        // aiTurnIndex -1 keeps the seat in the match; otherwise it leaves once the view's turn
        // counter reaches that index, and its dice are disabled if its own turn is over.
        if (!finished && LudoGamePlayView.instance.turnCounter >= aiTurnIndex && aiTurnIndex != -1) {
            finished = true;

            if (LudoGamePlayView.instance.isTurnOver(this))
                LudoGamePlayView.instance.setDiceEnabled(false);
        }
    }

    public void updateTokenStates() {
        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).resetState();
        }
    }

    /**
     * The elapsed fraction of the turn sets the target angle: 4.25 of 17 seconds left gives 0.75
     * and 270 degrees. The drawn angle moves 10% of the way toward the target per call, and the
     * colours follow the angle.
     */
    public void renderAvatar(PolygonSpriteBatch spriteBatch, Bitmap bitmap, Bone bone) {
        float remaining = turnTimer.getRemainingTime();
        float total = turnTimer.getDuration();
        float ratio = remaining / total;
        ratio = 1 - ratio;
        float targetAngle = ratio * 360;
        angle = Utility.lerpAngle(angle, targetAngle, .1f);
        setColourFromAngle(angle);
        alpha = 255;

        int x = (int) (bone.getWorldX() - bitmap.getWidth() / 2.0f);
        int y = (int) (bone.getWorldY() - bitmap.getHeight() / 2.0f);
        try {
            Bitmap.drawRotated(spriteBatch, bitmap, x, y, angle, 90, bone.getScaleX(), bone.getScaleY(), red, green, blue, alpha);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("");
        }

        // The cover bitmap is drawn after the ring at a fixed angle, untinted, centred on the same
        // bone.
        Bitmap erase = BitmapCacher.avatarFillCover;
        x = (int) (bone.getWorldX() - erase.getWidth() / 2.0f);
        y = (int) (bone.getWorldY() - erase.getHeight() / 2.0f);
        Bitmap.drawRotated(spriteBatch, erase, x, y, 360, 90, bone.getScaleX(), bone.getScaleY(), 255, 255, 255, 255);
    }

    /**
     * Returns the first start tile with no tokens on it, or null when all are taken.
     */
    public LudoTile findEmptyStartTile() {
        for (int i = 0; i < startTiles.size(); i++) {
            if (((LudoTile) startTiles.get(i)).tokensOnTile.size() == 0)
                return (LudoTile) startTiles.get(i);
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getScore() {
        return score;
    }

    /**
     * Counts tokens that are neither finished nor at home.
     */
    public int countActiveTokens() {
        int count = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.isFinished == false && ((LudoToken) tokens.get(i)).info.isHome == false)
                count++;
        }
        return count;
    }

    public int countFinishedTokens() {
        int count = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.isFinished)
                count++;
        }
        return count;
    }

    public int countKilledTokens() {
        int count = 0;
        for (int i = 0; i < tokens.size(); i++) {
            // Counts tokens whose info.isHome flag is set.
            if (((LudoToken) tokens.get(i)).info.isHome)
                count++;
        }
        return count;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * During the tutorial, highlights only the first token that can move by the roll, for human
     * seats.
     */
    public final void showTutorialHint(int roll) {
        if (TutorialManagerLudoGame.tutorialComplete == false && isHuman) {
            int index = -1;
            for (int i = 0; i < tokens.size(); i++) {
                if (((LudoToken) tokens.get(i)).canMoveBy(roll)) {
                    index = i;
                    TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(index));
                    return;
                }
            }
        }
    }

    /**
     * Sets rolledSix and picks the same token onDiceRolled would hand to the tutorial, without
     * moving anything. With several movable tokens it highlights the last one.
     */
    public void updateTutorialHint(int roll) {
        if (roll == 6)
            rolledSix = true;
        else
            rolledSix = false;


        for (int i = 0; i < tokens.size(); i++)
            ((LudoToken) tokens.get(i)).canMoveBy(roll);

        int movableCount = 0;
        int movableIndex = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).canMoveBy(roll)) {
                movableCount++;
                movableIndex = i;
            }
        }

        if (movableCount == 1) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(movableIndex));
            }
        } else if (movableCount == 4 && allTokensFinished()) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(0));
            }
        } else if (movableCount > 0) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onObjectSelected((GameObject) tokens.get(movableIndex));
            }
        }

    }

    @Override
    public String toString() {
        return "LudoPlayer{ID=" + playerId + "Score=" + score + "}";
    }

    public boolean isTurnPending() {
        return turnPending;
    }

    public boolean hasTokenInHome() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.isHome) {
                return true;
            }
        }
        return false;
    }

    /**
     * In PvP, a player with no wins and no losses gets the "highlyVocal" message profile;
     * otherwise a profile for the player count is used and its use is counted. Below the win
     * threshold the AI is "dumb" and "AIUnlucky". Otherwise the opponent name is split on "_" into
     * logic and luck, so "medium_AILessUnlucky" gives medium logic with that luck profile.
     */
    public final void initAI(){

        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            if (PlayerDataCarromGame.getWins() == 0 && PlayerDataCarromGame.getLosses() == 0) {
                messageProfile = AIMessageProfileManager.getProfileByName("highlyVocal");
            } else {
                messageProfile = AIMessageProfileManager.getProfileForMatch(LudoGamePlayView.instance.getPlayerCount());
                if (messageProfile != null)
                    messageProfile.usageCount++;
            }
            if (messageProfile != null) {
                aiMessageTimer = new Timer(messageProfile.getMessageInterval());
                aiMessageTimer.start();
            }

            if (PlayerDataCarromGame.getWins() < dumbAIWinsThreshold) {
                aiLogic = new AILogic(this, "dumb");
                luckProfile = LuckProfileManager.getAiProfile("AIUnlucky");
            } else {
                String profileUsed = matchInfo.nextOpponentName();
                if (profileUsed != null) {
                    String[] profiles = profileUsed.split("_");
                    aiLogic = new AILogic(this, profiles[0]);
                    if (profiles.length > 1)
                        luckProfile = LuckProfileManager.getAiProfile(profiles[1]);
                } else {
                    aiLogic = new AILogic(this, null);
                }
            }
        }
        else if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer){
            if(PlayerDataCarromGame.getWins()<dumbAIWinsThreshold){
                aiLogic = new AILogic(this, "dumb");
                luckProfile= LuckProfileManager.getAiProfile("AIUnlucky");
            }
            else{
                // Outside PvP, a player under the win threshold in vs-computer gets the dumb AI.
                // Otherwise the AI logic and luck profile are each picked at random from the fixed
                // lists.
                String aiProfileNames[] = new String[]{"easy","medium","dumb"};
                String aiLuckProfileNames[] = new String[]{"AIUnlucky","AILessUnlucky"};
                aiLogic = new AILogic(this, aiProfileNames[PlatformService.randomIndex(aiProfileNames.length)]);
                luckProfile = LuckProfileManager.getAiProfile(aiLuckProfileNames[PlatformService.randomIndex(aiLuckProfileNames.length)]);
            }
        }
        else{
            String aiProfileNames[] = new String[]{"easy","medium","dumb"};
            String aiLuckProfileNames[] = new String[]{"AIUnlucky","AILessUnlucky"};
            aiLogic = new AILogic(this, aiProfileNames[PlatformService.randomIndex(aiProfileNames.length)]);
            luckProfile = LuckProfileManager.getAiProfile(aiLuckProfileNames[PlatformService.randomIndex(aiLuckProfileNames.length)]);
        }

        // Set before aiData and scheduleLeaveTurn, which returns at once for human seats.
        isHuman = false;

        if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp) {
            // The order is one more than the number of players already in the view's list.
            int playerOrder = LudoGamePlayView.instance.players.size() + 1;
            AIData data = MatchMakingAIDataInfo.getAIData(playerOrder);
            if (data != null) {
                aiData = data;
            } else
                aiData = new AIData();
        } else if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer) {
            aiData = new AIData("Bot" + playerId, "P" + playerId);
        } else if(LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay){
            aiData = new AIData(PassNPlayGameSettings.getPlayerName(playerId), "P"+playerId);
        }

        System.out.println("Create Player "+ playerId);

        scheduleLeaveTurn();
    }
    /**
     * Set when the "slow" line is sent in update, and cleared only by resetSlowMessage.
     */
    public boolean slowMessageSent;
    public void resetSlowMessage() {
        slowMessageSent = false;
    }
}
