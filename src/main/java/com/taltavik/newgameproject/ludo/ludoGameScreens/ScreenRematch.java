/*
 * Runs the end-of-match screen for a Ludo or Snakes and Ladders game. onEnter reads the finished
 * match, pays the winner, starts a ten-second countdown and plays the treasure animation toward
 * the winning side. pointerReleased only starts one-shot press animations on the Spine skeleton,
 * and the real work happens in onAnimationComplete when each one ends: an AI answer to a rematch,
 * accept or decline, a rewarded ad, or a switch to view 508. update drives the countdown, the
 * reward count-up and the coin-button placement, while paintOverlay draws names, coins and timers
 * at bone positions. Ad callbacks use recoverMode and adTag to decide what is paid and whether the
 * screen exits.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * Serves as its own rewarded-ad listener and as the release listener for both double-coin buttons.
 */
public class ScreenRematch extends Screen implements AdEventListener, GUIObjectEventListener {


    public ScreenRematch(int id, GameView view) {
        super(id, view);
        screenName = "ScreenRematch";

        // The scale comes from BitmapCacher.configMap as a string and is parsed here, so the entry
        // must exist, be a String and hold a number, or construction throws.
        SkeletonResources resources = new SkeletonResources("Images/GUI/rematch_skeleton",Float.parseFloat((String) BitmapCacher.configMap.get("rematchScreenScale")));
        skeleton = new SpineSkeleton(this,resources);

        skeleton.skeleton.v(GameManager.screenWidth/2f,GameManager.screenHeight/2f);
        skeleton.update();
        skeleton.update();

        // Touches are mapped to skeleton box names through this collision, and update refreshes it
        // after each skeleton update so the boxes follow the animation.
        collision = new CollisionSpine(skeleton.skeleton);

        // The decision countdown is started in onEnter and restarted when idle2 begins, and update
        // leaves the screen when it finishes.
        timer = new Timer(10f);

        bindBones();

        // If any font fails to load, the stack trace is printed and the fonts after it in this
        // block stay unset.
        try {
            greenFont = new GameFont("fonts/ludo/greenFont/fonts");
            redFont = new GameFont("fonts/ludo/redFont/fonts");
            whiteFont = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
        } catch (Exception e) {
           e.printStackTrace();
        }

        displayedWinReward = 0;
        displayedLoseReward = 0;
        // The two buttons share position and animation names and differ only in skeleton resource;
        // onEnter makes one of them activeCoinButton by comparing winReward with
        // Constants.maxCoinsOnDoubleCoins.
        doubleCoinButton = GUIObjectAnimated.create(id,new SpineSkeleton(this,new SkeletonResources("Images/GUI/freeCoin_skeleton",0.75f)),GameManager.screenWidth * 0.82f,GameManager.screenHeight * 0.9f,new String[]{"doubleCoin","doubleCoin","doubleCoinPress","doubleCoinPress"},this);
        doubleCoinButton.highlightOnTouch = false;

        doubleCoinButton2 = GUIObjectAnimated.create(id,new SpineSkeleton(this,new SkeletonResources("Images/GUI/freeCoin2_skeleton",0.75f)),GameManager.screenWidth * 0.82f,GameManager.screenHeight * 0.9f,new String[]{"doubleCoin","doubleCoin","doubleCoinPress","doubleCoinPress"},this);
        doubleCoinButton2.highlightOnTouch = false;
    }

    /**
     * Animation ids are derived from the skeleton's animation names, so they can be compared with
     * skeleton.animationId and with the ids passed to onAnimationComplete.
     */
    public static final int idle1Id = PlatformService.stringToId("idle1");
    public static final int idle2Id = PlatformService.stringToId("idle2");
    public static final int treasureToP1Id = PlatformService.stringToId("tresureTo_P1");
    public static final int treasureToP2Id = PlatformService.stringToId("tresureTo_P2");
    public static final int aiYesId = PlatformService.stringToId("AI_yes");
    public static final int aiNoId = PlatformService.stringToId("AI_no");
    public static final int playerAcceptId = PlatformService.stringToId("player_accept");
    public static final int playerDeclineId = PlatformService.stringToId("player_decline");
    public static final int rematchPressId = PlatformService.stringToId("rematchPress");
    public static final int acceptPressId = PlatformService.stringToId("acceptPress");
    public static final int declinePressId = PlatformService.stringToId("declinePress");
    public static final int recoverCostPressId = PlatformService.stringToId("recoverCostPress");
    public static final int doubleCoinsPressId = PlatformService.stringToId("doubleCoinsPress");
    public static final int backPressId = PlatformService.stringToId("backPress");

    public GameFont greenFont,redFont,whiteFont;
    public Timer timer;
    /**
     * Set by onAdClosed and consumed on the next update, which switches to view 508 from the
     * screen's own update rather than from inside the ad callback.
     */
    public boolean exitAfterAd;
    /**
     * True after a loss. It makes a rewarded ad recover coins instead of doubling them, and it
     * makes exits record recoverable coins.
     */
    public boolean recoverMode;
    /**
     * These count up from 0 toward winReward and loseReward while animating is set; paintOverlay
     * draws them instead of the final amounts.
     */
    public int displayedWinReward;
    public int displayedLoseReward;
    /**
     * Tag of the last requested rewarded ad. Only the double-coins tag keeps the screen open when
     * the ad closes.
     */
    public String adTag;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * The opponents are set in onEnter to the last non-human player of whichever game view is
     * active; both avatar and name drawing check them for null.
     */
    public LudoPlayer ludoOpponent;
    public SnakesAndLadderPlayer snakeOpponent;
    public SnakesAndLadderPlayer localPlayer;

    /**
     * -1 means no switch is pending. Otherwise, while an idle animation plays and the timer's
     * elapsed seconds equal this value, idle2 starts and the timer restarts.
     */
    public int pendingChoice = -1;
    public GUIObjectAnimated doubleCoinButton, doubleCoinButton2,activeCoinButton;

    public Bone p1NameBone, p2NameBone, coinBone,p1CoinBone,p2CoinBone, timerBone, timer2Bone, doubleCoinsBone;
    /**
     * Marks that a choice was made, which moves the coin button off-screen; onEnter clears it and
     * a double-coins reward sets it.
     */
    public boolean actionTaken;

    /**
     * Fills the bones that update and paintOverlay use to place the coin button, the names, the
     * coin amounts and the two timers.
     */
    private void bindBones() {
        p1NameBone = skeleton.skeleton.b("P1_name");
        p2NameBone = skeleton.skeleton.b("P2_name");
        p1CoinBone = skeleton.skeleton.b("P1_coin");
        p2CoinBone = skeleton.skeleton.b("P2_coin");
        coinBone = skeleton.skeleton.b("coin");
        timerBone = skeleton.skeleton.b("timer");
        timer2Bone = skeleton.skeleton.b("timer2");
        doubleCoinsBone = skeleton.skeleton.b("doubleCoins");
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // the coin button gets the touch first
        if (activeCoinButton != null) {
            // A release the button consumes never reaches the skeleton boxes below it.
            if (activeCoinButton.pointerReleased(x,y)){
                return;
            }
        }

        String boxName;
        // Any box name other than the six cases leaves the screen unchanged.
        boxName = collision.getCollidingBoxName(x,y);
        switch (boxName) {
            // Each case only starts a one-shot press animation, and its effect runs when
            // onAnimationComplete sees that animation end. A rematch also cancels any pending
            // idle2 switch.
            case "rematch_box" : {
                pendingChoice = -1;
                actionTaken = true;
                skeleton.setAnimationLooping(rematchPressId,false);
                break;
            }
            case "accept_box" : {
                // Accept, decline and rematch set actionTaken to hide the coin button; the
                // recover, double-coins and back presses leave it visible.
                actionTaken = true;
                skeleton.setAnimationLooping(acceptPressId,false);
                break;
            }
            case "decline_box" : {
                actionTaken = true;
                skeleton.setAnimationLooping(declinePressId,false);
                break;
            }
            case "recoverCost_box" : {
                skeleton.setAnimationLooping(recoverCostPressId,false);
                break;
            }
            case "doubleCoins_box" : {
                skeleton.setAnimationLooping(doubleCoinsPressId,false);
                break;
            }
            case "back_box" : {
                skeleton.setAnimationLooping(backPressId,false);
                break;
            }
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {

        // The flag is cleared before the switch so the exit fires once per ad close.
        if (exitAfterAd) {
            exitAfterAd = false;
            Game.changeView(508);
        }

        if (activeCoinButton != null) {
            activeCoinButton.update();
            // Until an action is taken the button tracks doubleCoinsBone each update; afterwards
            // it is parked far off-screen at 9999, 9999.
            if (!actionTaken) {
                activeCoinButton.setPosition(doubleCoinsBone.n(), doubleCoinsBone.o());
            } else {
                activeCoinButton.setPosition(9999.0f,9999.0f);
            }
        }
        // Confetti keeps updating on every frame, and it is drawn first in paintOverlay, under the
        // skeleton.
        BurstingConfettiGenerator.getInstance().update();
        // The countdown checks run only during idle1 or idle2, so a finished timer is not acted on
        // while a press or result animation is playing.
        if (skeleton.animationId == idle1Id || skeleton.animationId == idle2Id) {

            // For example, with pendingChoice 2, when elapsed seconds read 2 the screen switches
            // to idle2 and restarts the timer, so the second idle phase gets its own full
            // countdown.
            if (pendingChoice == timer.getElapsedSeconds()) {
                pendingChoice = -1;
                timer.start();
                int id = idle2Id;
                skeleton.setAnimationLooping(id,true);
                skeleton.update();
                skeleton.update();
            }

            // On timeout a loser is granted recoverable coins of min(entry fee,
            // Constants.maxCoinsOnRecoverLostCoins), for example min(500, 300) = 300, before the
            // switch to view 508.
            if (timer.hasFinished()) {
                timer.stop();
                if (recoverMode) {
                    LudoMenuView.setRecoverableCoins("ScreenRematch", Math.min(PvpGameSettings.getEntryFee(),Constants.maxCoinsOnRecoverLostCoins));
                }
                Game.changeView(508);
            }
        }

        skeleton.update();
        collision.update();

        // Progress grows by 1/30 per update and is clamped at 1, so the count-up ends after about
        // 30 updates and then holds the full amounts.
        if (animating) {
            animProgress += 1/30f;
            if (animProgress > 1) {
                animProgress = 1;
            }
            displayedWinReward = (int) LudoUtils.lerp( 0, winReward,animProgress);
            displayedLoseReward = (int) LudoUtils.lerp(0, loseReward,animProgress);
        }

        // The avatars are reassigned on every update, from the local player data and from the
        // opponent's aiData.
        skeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
        if (ludoOpponent != null) {
            skeleton.skeleton.p("P2_avatar", ludoOpponent.aiData.getAvatar());
        } else if (snakeOpponent != null) {
            skeleton.skeleton.p("P2_avatar", ((SnakesAndLadderPlayer) snakeOpponent).aiData.getAvatar());
        }
    }

    @Override
    public void onMessage(String key) {
        
    }

    @Override
    public void onDialogResult(int reward, int id, String[] options) {

    }

    @Override
    public void onAdClosed() {
        // After a double-coins ad the screen stays open and adTag is kept. Any other tag, or none,
        // clears adTag and makes the next update exit.
        if (adTag != null) {
            if (adTag.equals("RematchScreenWatchAdDoubleCoins")) {
                return;
            }
        }
        adTag = null;
        exitAfterAd = true;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject button) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject button) {
        // A release on the coin button requests the same double-coins ad as the doubleCoins_box
        // press path.
        adTag = "RematchScreenWatchAdDoubleCoins";
        Game.showRewardedAd(adTag,this,adTag);
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {
        // Once the treasure animation ends, idle1 loops, and from then on update's countdown
        // checks can take effect.
        if (id == treasureToP1Id || id == treasureToP2Id) {
            skeleton.setAnimationLooping(idle1Id,true);
            skeleton.update();
            skeleton.update();
        } else if (id == backPressId) {
            // Leaving through back, the AI's refusal or the timeout grants recoverable coins after
            // a loss; a decline grants them when its press animation ends.
            if (recoverMode){
                LudoMenuView.setRecoverableCoins("ScreenRematch",Math.min(PvpGameSettings.getEntryFee(),Constants.maxCoinsOnRecoverLostCoins));
            }
            Game.changeView(508);
        } else if (id == recoverCostPressId) {
            // The ad is requested and idle1 resumes. Because the tag is not the double-coins one,
            // closing this ad later makes the screen exit.
            adTag = "RematchScreenWatchAdRecover";
            Game.showRewardedAd(adTag,this,adTag);
            skeleton.setAnimationLooping(idle1Id, true);
        } else if (id ==  doubleCoinsPressId) {
            adTag = "RematchScreenWatchAdDoubleCoins";
            Game.showRewardedAd(adTag,this,adTag);
            skeleton.setAnimationLooping(idle1Id, true);
        } else if (id == rematchPressId) {
            // Values below 50 make the AI accept the rematch and the rest make it refuse. Each
            // answer plays as a one-shot animation whose end is handled below.
            int random = PlatformService.randomIntInRange(0, 101);
            if (random < 50) {
                skeleton.setAnimationLooping(aiYesId,false);
            } else {
                skeleton.setAnimationLooping(aiNoId,false);
            }
        } else if (id == aiYesId) {
            // The AI's acceptance restarts the match through continueToNextLevel, which charges
            // the entry fee again.
            continueToNextLevel();
        } else if (id == aiNoId) {
            if (recoverMode){
                LudoMenuView.setRecoverableCoins("ScreenRematch",Math.min(PvpGameSettings.getEntryFee(),Constants.maxCoinsOnRecoverLostCoins));
            }
            Game.changeView(508);
        } else if (id == acceptPressId) {
            // The player's accept and decline each chain to a result animation, and the match
            // restarts or the screen leaves only when that animation ends.
            skeleton.setAnimationLooping(playerAcceptId, false);
        } else if (id == declinePressId) {
            if (recoverMode){
                LudoMenuView.setRecoverableCoins("ScreenRematch",Math.min(PvpGameSettings.getEntryFee(),Constants.maxCoinsOnRecoverLostCoins));
            }
            skeleton.setAnimationLooping(playerDeclineId, false);
        } else if (id == playerAcceptId) {
            continueToNextLevel();
        } else if (id == playerDeclineId) {
            Game.changeView(508);
        }

    }

    @Override
    public void onEnter() {

        // Cleared so the coin button shows again for each new match end.
        actionTaken = false;

        // When ads are enabled and the "middle" slot is neither downloading nor loaded,
        // AdManager.showAd is called for it.
        if (Game.adsDisabled == false) {
            if (AdManager.isAdDownloading("middle") == false) {
                if (!AdManager.isAdLoaded("middle")) {
                    System.out.println("<<AdFlow>> Level rematch >>  downloading middle...");
                    AdManager.showAd("middle");

                }
            }
        }

        // The finished game view is told the match ended before its players are read below.
        if (gameView instanceof LudoGamePlayView) {
            ((LudoGamePlayView)gameView).onMatchEnd();
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            ((SnakesAndLaddersGamePlayView)gameView).onMatchEnd();
        }


        animProgress = 0;
        timer.start();

        boolean localWon;
        // The opponent is the last non-human player in the list. The local player counts as the
        // winner when getSelectedIndex() returns 1.
        if (gameView instanceof LudoGamePlayView) {
            for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                if (!((LudoPlayer) LudoGamePlayView.instance.players.get(i)).isHuman) {
                    ludoOpponent = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
                }
            }
            localWon = LudoGamePlayView.instance.localPlayer.getSelectedIndex() == 1;
        } else {
        localPlayer = SnakesAndLaddersGamePlayView.instance.localPlayer;
        for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
            if (!((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).isHuman) {
                snakeOpponent = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i);
            }
        }
            localWon = localPlayer.getSelectedIndex() == 1;
        }
        animating = true;
        // A win credits the prize to the wallet at once and plays confetti and balloons. A loss
        // credits the same prize amount to the opponent's aiData and turns recoverMode on.
        if (localWon) {
            showWinner();
            playLevelClearVfx();
            winReward = PvpGameSettings.getPrizeAmount();
            loseReward = 0;
            recoverMode = false;
            skeleton.setAnimationLooping(treasureToP1Id,false);
            PlayerDataCarromGame.onCarromWin();
            PlayerWallet.addCurrency(winReward,1);
        } else {
            recoverMode = true;
            showLoser();
            PlayerDataCarromGame.onCarromLoss();
            loseReward = PvpGameSettings.getPrizeAmount();
            winReward = 0;
            skeleton.setAnimationLooping(treasureToP2Id,false);
            AIData aiData = ludoOpponent != null ? ludoOpponent.aiData : snakeOpponent.aiData;
            if (aiData != null) {
                aiData.addCoins(loseReward);
            }
        }

        // Values up to 50 schedule an idle2 switch at a randomly chosen elapsed second; otherwise
        // pendingChoice is left unchanged.
        int random = PlatformService.randomIntInRange(0, 101);
        if (random <= 50) {
            pendingChoice = PlatformService.randomIntInRange(2, 3);
        }

        // A loss has winReward 0, so it picks doubleCoinButton whenever the cap is not negative.
        // For a win with a prize of 500 and a cap of 1000, doubleCoinButton is picked; a prize of
        // 2000 picks doubleCoinButton2.
        if (winReward <= Constants.maxCoinsOnDoubleCoins) {
            activeCoinButton = doubleCoinButton;
        } else {
            activeCoinButton = doubleCoinButton2;
        }

        displayedWinReward = 0;
        displayedLoseReward = 0;
        // The skeleton is updated before the bone is read, so the button is placed at the pose of
        // the animation just started.
        skeleton.update();
        activeCoinButton.setPosition(doubleCoinsBone.n(), doubleCoinsBone.o());
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void pointerMoved(int width, int height) {
    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch ex) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {
        // Confetti is painted first so the skeleton and the text are drawn over it.
        BurstingConfettiGenerator.getInstance().paint(ex);

        SpineSkeleton.drawAtOrigin(ex, skeleton.skeleton);

        whiteFont.drawString(ex,"You",p1NameBone.n(), p1NameBone.o(),p1NameBone.h());

        // The opponent's name goes to the P2 bone. If both opponent fields are set, both names are
        // drawn there.
        if (ludoOpponent != null) {
            whiteFont.drawString(ex,""+ludoOpponent.aiData.getName(),p2NameBone.n(), p2NameBone.o(),p2NameBone.h());
        }

        if (snakeOpponent != null) {
            whiteFont.drawString(ex,""+snakeOpponent.aiData.getName(),p2NameBone.n(), p2NameBone.o(),p2NameBone.h());
        }


        // The prize is drawn at its final value here, while the two player coin figures show the
        // counted-up amounts.
        whiteFont.drawString(ex,""+ PvpGameSettings.getPrizeAmount(),coinBone.n(), coinBone.o(),coinBone.h());

        whiteFont.drawString(ex,""+displayedWinReward,p1CoinBone.n(), p1CoinBone.o(),p1CoinBone.h());
        whiteFont.drawString(ex,""+displayedLoseReward,p2CoinBone.n(), p2CoinBone.o(),p2CoinBone.h());

        // Both timer bones get the remaining seconds in parentheses, one in green and one in red.
        greenFont.drawString(ex,("(" + timer.getRemainingSeconds() + ")"),timerBone.n(),timerBone.o(),timerBone.h());
        redFont.drawString(ex,("(" + timer.getRemainingSeconds() + ")"),timer2Bone.n(),timer2Bone.o(),timer2Bone.h());
        if (activeCoinButton != null){
            activeCoinButton.paint(ex);
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Holds the looping balloon effect that the start effect chains into, so continueToNextLevel
     * can remove it.
     */
    public VFX clearVfx;
    
    /**
     * Only sends the level-clear analytics for the current game view.
     */
    public final void showWinner() {
        ScreenWinner.sendLevelClearAnalytics(gameView);
    }

    public float animProgress;
    public int winReward,loseReward;
    public boolean animating;

    /**
     * Only sends the level-fail analytics for the current game view.
     */
    public final void showLoser() {
        ScreenLoser.sendLevelFailAnalytics(gameView);
    }

    /**
     * Turns on the burst and side confetti, then starts the balloon effect at screen centre. A
     * throwaway GameObject receives its completion and starts the loop effect, created with -1
     * where the start effect used 1.
     */
    public final void playLevelClearVfx() {
        BurstingConfettiGenerator.getInstance().setActive(true);
        ScreenWinner.createSideConfetti();
        VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_START,GameManager.screenWidth/2f,GameManager.screenHeight/2f,1, new GameObject(-1) {
            @Override
            public void onVFXComplete(VFX vfx, int id) {
                // the start animation hands over to the looping one
                if (id == VFX.LEVEL_CLEAR_BALOON_START) {
                    clearVfx = VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP,GameManager.screenWidth/2f, GameManager.screenHeight/2f, -1,this);
                }
            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public void animationStateComplete(int direction) {

            }

            @Override
            public void animationEvent(int animationType, float trackId, String animationName) {

            }

            @Override
            public void update() {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void paint(PolygonSpriteBatch ex, Point viewport) {

            }
        });
    }

    /**
     * Removes any looping balloon effect, charges the entry fee, and restarts the match on
     * whichever game view is active; both branches charge the same fee.
     */
    public final void continueToNextLevel() {
        if (clearVfx != null) {
            clearVfx.setRemove(true);
        }

        if (gameView instanceof LudoGamePlayView) {
            PlayerWallet.spendCurrency(PvpGameSettings.getEntryFee(),1);
            LudoGamePlayView.instance.restartMatch();
        } else {
            PlayerWallet.spendCurrency(PvpGameSettings.getEntryFee(),1);
            SnakesAndLaddersGamePlayView.instance.restartMatch();
        }
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    /**
     * recoverMode alone decides the payout, not adTag. Doubling pays min(winReward,
     * Constants.maxCoinsOnDoubleCoins), for example min(600, 500) = 500, and hides the button.
     * Recovery pays min(entry fee, 2000), for example min(3000, 2000) = 2000.
     */
    @Override
    public void onAdRewarded() {
        if (!recoverMode) {
            actionTaken = true;
            int reward = (int) Utility.min(winReward, Constants.maxCoinsOnDoubleCoins);
            PlatformService.showMessage("Congratulations", "You have received ~" + reward + " extra coins");
            PlayerWallet.addCurrency(reward, 1);
            ScoreManager.logCurrencyEarned("RematchScreenWatchAdDoubleCoins",reward,ScreenWinner.getGameModeName(this.gameView,true),ScreenWinner.getGameModeName(this.gameView,false));
        } else {
            int coins = PvpGameSettings.getEntryFee();
            PlatformService.showMessage("Congratulations", "You have recovered ~" + Math.min(coins,2000) + " coins");
            PlayerWallet.addCurrency(Math.min(coins,2000), 1);
            ScoreManager.logCurrencyEarned("RematchScreenWatchAdRecover",Math.min(coins,2000),ScreenWinner.getGameModeName(this.gameView,true),ScreenWinner.getGameModeName(this.gameView,false));
        }
    }
}
