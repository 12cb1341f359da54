/*
 * Runs the post-match Carrom screen: it shows both players' rewards, offers a rematch, a move to
 * the next location or rewarded ads, and then changes view. The caller sets the outcome with
 * setIsWinner, then applyMatchResults records statistics, pays the winner and builds the AI
 * opponent, and onEnter starts the reward animation, the countdown and the choice of ad button.
 * update drives the countdown, the count-up of shown rewards and the slots that depend on
 * nextLocation. Taps in pointerReleased only start press animations; onAnimationComplete turns
 * each completed animation into the next animation, a rewarded ad or a view change. Ad callbacks
 * pay extra coins and hide the recover label.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.carrom.CarromLocation;
import com.taltavik.newgameproject.carrom.CarromSessionData;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.carrom.ViewCarromLocationSelect;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromLoser;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromWinner;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class ScreenCarromRematch extends Screen implements AdEventListener, GUIObjectEventListener {

    /**
     * Animation ids are hashed once from the Spine names; the "tresure" spelling must match the
     * names in the skeleton data.
     */
    public static final int idle1Animation = PlatformService.stringToId("idle1");
    public static final int idle2Animation = PlatformService.stringToId("idle2");
    public static final int treasureToP1Animation = PlatformService.stringToId("tresureTo_P1");
    public static final int treasureToP2Animation = PlatformService.stringToId("tresureTo_P2");
    public static final int treasureToP1GemsAnimation = PlatformService.stringToId("tresureTo_P1_gems");
    public static final int treasureToP2GemsAnimation = PlatformService.stringToId("tresureTo_P2_gems");
    public static final int aiYesAnimation = PlatformService.stringToId("AI_yes");
    public static final int aiNoAnimation = PlatformService.stringToId("AI_no");
    public static final int playerAcceptAnimation = PlatformService.stringToId("player_accept");
    public static final int playerDeclineAnimation = PlatformService.stringToId("player_decline");


    /**
     * Press animations are played without looping on a tap; the action they stand for runs in
     * onAnimationComplete after they finish.
     */
    public static final int rematchPressAnimation = PlatformService.stringToId("rematchPress");
    public static final int acceptPressAnimation = PlatformService.stringToId("acceptPress");
    public static final int declinePressAnimation = PlatformService.stringToId("declinePress");
    public static final int recoverCostPressAnimation = PlatformService.stringToId("recoverCostPress");
    public static final int doubleCoinsPressAnimation = PlatformService.stringToId("doubleCoinsPress");
    public static final int backPressAnimation = PlatformService.stringToId("backPress");
    public static final int nextPressAnimation = PlatformService.stringToId("nextPress");

    public static float screenCenterX = GameManager.screenWidth * 0.5f;
    public static float screenTopY = GameManager.screenHeight * 0.85f;
    public final CarromDirectorBasic director;
    public GUIObjectAnimated doubleCoinsButton;
    public GUIObjectAnimated recoverCoinsButton;
    /**
     * Points at doubleCoinsButton or recoverCoinsButton, chosen in onEnter, and is the only ad
     * button that is updated, drawn and given taps.
     */
    public GUIObjectAnimated activeButton;
    public Bitmap backgroundBitmap;
    /**
     * Five-second countdown started in onEnter; when it expires during idle, the screen either
     * moves to nextLocation or declines on the player's behalf.
     */
    public Timer countdownTimer;
    public int winCoins, loseCoins, winGems, loseGems;
    public boolean coinsAnimating;
    /**
     * Goes from 0 to 1 in steps of 0.033333335 per update, so the shown reward counts reach their
     * targets after about 30 updates.
     */
    public float animationProgress;

    public int displayedWinCoins, displayedLoseCoins, displayedWinGems, displayedLoseGems;
    public Bone[] userLevelBones;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Elapsed second at which the idle1 to idle2 switch fires; -1 means none is scheduled, and it
     * is reset to -1 once fired or when rematch is tapped.
     */
    public int randomActionTick = -1;
    public GameFont coinFont;
    public GameFont timerFont;
    public GameFont secondTimerFont;
    public Bone player1NameBone;
    public Bone player2NameBone;
    public Bone player1LevelBone;
    public Bone player2LevelBone;
    public Bone player1CoinBone;
    public Bone player2CoinBone;
    public Bone coinBone;
    public Bone timerBone;
    public Bone secondTimerBone;
    public VFX balloonVfx;
    public boolean isWinner;
    public boolean isLoser;
    /**
     * Set once the player has chosen or the countdown chose for them; update then moves the active
     * ad button off screen to 9999,9999.
     */
    public boolean actionTaken;
    /**
     * Set by onAdClosed and consumed by the next update, which moves the recoverCost bone off
     * screen.
     */
    public boolean adRewardPending;
    /**
     * Cleared at the end of onEnter and set by the next update, so paint skips frames until update
     * has run at least once.
     */
    public boolean readyToDraw;
    public CarromLocation nextLocation;
    public String pendingAdPlacement;
    public AIData aiData;
    /**
     * When set, the next update clears it and switches to view 535.
     */
    public boolean pendingScreenChange;
    public Bone doubleCoinsBone;
    public Bone recoverCostBone;
    public CarromTaskProgressBar taskProgressBar;

    public ScreenCarromRematch(int id, GameView gv, CarromDirectorBasic director) {
        super(id, gv);
        screenName = "ScreenCarromRematch";
        this.director = director;
        SkeletonResources sk;
        if (Game.isLowMemory()) {
            // The scale is read from the "rematchScreenScale" config entry; Float.parseFloat
            // throws if that entry is missing or not a number.
            sk = new SkeletonResources("Images/GUI/rematch_skeleton/lowRes", Float.parseFloat((String) BitmapCacher.configMap.get("rematchScreenScale")));
        } else {
            sk = new SkeletonResources("Images/GUI/rematch_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("rematchScreenScale")));
        }
        skeleton = new SpineSkeleton(this, sk);

        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // The city slot is set only when a current location exists, while the background path
        // below reads currentLocation.animName directly.
        if (CarromSessionData.currentLocation != null)
            skeleton.skeleton.p("city", "city/" + CarromSessionData.currentLocation.animName);

        collision = new CollisionSpine(skeleton.skeleton);
        // Countdown length in seconds; getRemainingSeconds of this timer is what both timer labels
        // show.
        countdownTimer = new Timer(5f);
        bindBones();
        String backgroundPath = "Images/GUI/Carrom/LocationSelect/" + CarromSessionData.currentLocation.animName + ".png";
         backgroundBitmap = new Bitmap(backgroundPath);
        coinFont = Game.carromHudFont;
        secondTimerFont = timerFont = Game.carromWhiteFont;
        displayedLoseCoins = displayedWinCoins = displayedLoseGems = displayedWinGems = 0;
        {
            SkeletonResources doubleRes = new SkeletonResources("Images/GUI/freeCoin_skeleton", 0.75f);
            SpineSkeleton doubleButtonSkeleton = new SpineSkeleton(this, doubleRes);
            // Both ad buttons are placed at the same spot and use the same animation names;
            // onEnter later moves the chosen one onto the doubleCoins bone.
            doubleCoinsButton = GUIObjectAnimated.create(id, doubleButtonSkeleton, GameManager.screenWidth * 0.82f, GameManager.screenHeight * 0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
            doubleCoinsButton.highlightOnTouch = false;
        }
        {
            SkeletonResources recoverRes = new SkeletonResources("Images/GUI/freeCoin2_skeleton", 0.75f);
            SpineSkeleton recoverSkeleton = new SpineSkeleton(this, recoverRes);
            recoverCoinsButton = GUIObjectAnimated.create(id, recoverSkeleton, GameManager.screenWidth * 0.82f, GameManager.screenHeight * 0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
            recoverCoinsButton.highlightOnTouch = false;
        }
        // Kept as a field so update can move it off screen once the recover ad has closed.
        recoverCostBone = skeleton.skeleton.b("recoverCost");

        doubleCoinsButton.update();
        recoverCoinsButton.update();
        doubleCoinsButton.update();
        recoverCoinsButton.update();
        taskProgressBar = new CarromTaskProgressBar(skeleton.skeleton.b("task"));
    }

    /**
     * Stores the VFX on the screen and returns it, so BalloonVfxListener can assign and create the
     * looping balloon in one expression and deallocate can release it.
     */
    public static VFX setBalloonVfx(ScreenCarromRematch rematch, VFX vfx) {
        rematch.balloonVfx = vfx;
        return vfx;
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // An open task panel takes every tap, so nothing behind it reacts until it closes.
        if (taskProgressBar.isPanelOpen()) {
            taskProgressBar.onTouch(x, y);
            return;
        }
        // The active ad button gets the tap before the skeleton's boxes; if it handles the
        // release, the boxes are not tested.
        if (activeButton != null) {
            if (activeButton.pointerReleased(x, y)) {
                return;
            }
        }
        String box = collision.getCollidingBoxName(x, y);
        if (box == null) {
            return;
        }

        switch (box) {
            case "rematch_box":
                // Cancels a pending idle2 switch so the scheduled change in update cannot start
                // after the player asked for a rematch.
                randomActionTick = -1;
                actionTaken = true;
                skeleton.setAnimationLooping(rematchPressAnimation, false);
                break;
            case "accept_box":
                actionTaken = true;
                skeleton.setAnimationLooping(acceptPressAnimation, false);
                break;
            case "decline_box":
                actionTaken = true;
                skeleton.setAnimationLooping(declinePressAnimation, false);
                break;
            case "doubleCoins_box":

                skeleton.setAnimationLooping(doubleCoinsPressAnimation, false);
                break;
            case "recoverCost_box":

                skeleton.setAnimationLooping(recoverCostPressAnimation, false);
                break;
            case "next_box":

                skeleton.setAnimationLooping(nextPressAnimation, false);
                break;
            case "back_box":

                skeleton.setAnimationLooping(backPressAnimation, false);
                break;

        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        readyToDraw = true;
        // Runs once per closed ad, after onAdClosed, so the label is hidden on the game loop
        // rather than inside the ad callback.
        if (adRewardPending) {
            // move the recover cost label off screen
            recoverCostBone.z(-999.0f);
            recoverCostBone.A(-999.0f);
            adRewardPending = false;
        }
        BurstingConfettiGenerator.getInstance().update();
        if (pendingScreenChange) {
            pendingScreenChange = false;
            Game.changeView(535);
        }
        if (activeButton != null) {
            activeButton.update();
            if (actionTaken) {
                activeButton.setPosition(9999, 9999);
            } else {
                activeButton.setPosition(doubleCoinsBone.n(), doubleCoinsBone.o());
            }
        }
        // The countdown runs only during the idle animations and while the task panel is closed,
        // so reward, press and reply animations pause it.
        if (skeleton.animationId == idle1Animation || skeleton.animationId == idle2Animation) {
            if (!taskProgressBar.isPanelOpen()) {
                // Example: with randomActionTick 2, once 2 seconds have elapsed the tick is
                // cleared so it fires once, the timer restarts from the full 5 seconds and idle2
                // starts looping.
                if (countdownTimer.getElapsedSeconds() == randomActionTick) {
                    randomActionTick = -1;
                    countdownTimer.start();
                    skeleton.setAnimationLooping(idle2Animation, true);
                    skeleton.update();
                    skeleton.update();
                }
                // On expiry, with a next location the screen moves there through view 534;
                // otherwise it plays declinePress, which via onAnimationComplete leads to
                // playerDecline and view 536.
                if (countdownTimer.update()) {
                    countdownTimer.stop();
                    if (nextLocation != null) {
                        CarromSessionData.currentLocation = nextLocation;
                        Game.changeView(534);
                    } else {
                        actionTaken = true;
                        skeleton.setAnimationLooping(declinePressAnimation, false);
                    }
                }
            }
        }
        skeleton.update();
        collision.update();
        // coinsAnimating stays true after onEnter, so a later rise in winCoins from the rewarded
        // ad also shows in the counted-up value.
        if (coinsAnimating) {
            animationProgress += 0.033333335f;
            if (animationProgress > 1) animationProgress = 1;
            displayedWinCoins = (int) LudoUtils.lerp(0, winCoins, animationProgress);
            displayedLoseCoins = (int) LudoUtils.lerp(0, loseCoins, animationProgress);

            displayedWinGems = (int) LudoUtils.lerp(0, winGems, animationProgress);
            displayedLoseGems = (int) LudoUtils.lerp(0, loseGems, animationProgress);
        }
        // Avatars are reapplied each frame once aiData exists, that is after applyMatchResults.
        if (aiData != null) {
            skeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
            skeleton.skeleton.p("P2_avatar", aiData.getAvatar());
        }
        // Keeps the next button and its hit box present only while a next location exists,
        // matching the check on countdown expiry and in onAnimationComplete.
        if (nextLocation != null) {
            skeleton.skeleton.p("next", "next");
            skeleton.skeleton.p("next_box", "next_box");
        } else {
            skeleton.skeleton.p("next", null);
            skeleton.skeleton.p("next_box", null);
        }
        taskProgressBar.update();
    }

    @Override
    public void onMessage(String key) {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonId, String[] results) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int keyCode, int repeat) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void onBackPressed() {
        taskProgressBar.isPanelOpen();
    }

    /**
     * Every lookup uses the main skeleton's bone names; a name missing from the skeleton data
     * leaves that field null and the draw using it fails.
     */
    private void bindBones() {
        player1NameBone = skeleton.skeleton.b("P1_name");
        player2NameBone = skeleton.skeleton.b("P2_name");
        player1CoinBone = skeleton.skeleton.b("P1_coin");
        player2CoinBone = skeleton.skeleton.b("P2_coin");
        coinBone = skeleton.skeleton.b("coin");
        timerBone = skeleton.skeleton.b("timer");
        secondTimerBone = skeleton.skeleton.b("timer2");
        doubleCoinsBone = skeleton.skeleton.b("doubleCoins");
        userLevelBones = new Bone[2];
        for (int i = 0; i < userLevelBones.length; i++) {
            // Builds "P1_userLevel" and "P2_userLevel", the same bones that player1LevelBone and
            // player2LevelBone take below.
            userLevelBones[i] = skeleton.skeleton.b("P" + (i + 1) + "_userLevel");
        }
        player1LevelBone = skeleton.skeleton.b("P1_userLevel");
        player2LevelBone = skeleton.skeleton.b("P2_userLevel");
    }

    @Override
    public void paint(PolygonSpriteBatch ex_batch) {
        if (readyToDraw == false) {
            return;
        }
        // The location background is centred by subtracting half its size from the screen centre,
        // and is drawn before the skeleton so the skeleton covers it.
        Bitmap.drawBitmap(ex_batch, backgroundBitmap, GameManager.screenWidth / 2.0f - backgroundBitmap.getWidth() / 2, GameManager.screenHeight / 2 - backgroundBitmap.getHeight() / 2);
        BurstingConfettiGenerator.getInstance().paint(ex_batch);
        SpineSkeleton.drawAtOrigin(ex_batch, skeleton.skeleton);
        coinFont.drawString(ex_batch, PlayerDataCarromGame.getPlayerName(), player1NameBone.n(), player1NameBone.o(), player1NameBone.h());
        // aiData is assigned in applyMatchResults(), so paint needs applyMatchResults() to have run first.
        coinFont.drawString(ex_batch, aiData.getName() + "", player2NameBone.n(), player2NameBone.o(), player2NameBone.h());
        // Shows the location's minReward and adds "|" with maxReward only when maxReward is
        // positive.
        String entryFeeStr = "~" + Utility.formatNumber(CarromSessionData.currentLocation.minReward);
        if (CarromSessionData.currentLocation.maxReward > 0) {
            entryFeeStr += "|" + CarromSessionData.currentLocation.maxReward;
        }
        coinFont.drawStringAtBone(ex_batch, entryFeeStr, coinBone);
        // Prize labels use the displayed values that count up in update, not the final amounts, so
        // they grow from 0 over the first frames.
        String prizeStr = "~" + Utility.formatNumber(displayedWinCoins);
        if (displayedWinGems > 0) {
            prizeStr += "|" + displayedWinGems;
        }
        String consolationPrize = "~" + Utility.formatNumber(displayedLoseCoins);
        if (displayedLoseGems > 0) {
            consolationPrize += "|" + displayedLoseGems;
        }
        coinFont.drawStringAtBone(ex_batch, prizeStr, player1CoinBone);
        coinFont.drawStringAtBone(ex_batch, consolationPrize, player2CoinBone);
        // Both timer bones show the same remaining seconds, padded with spaces.
        timerFont.drawString(ex_batch, " " + countdownTimer.getRemainingSeconds() + " ", timerBone.n(), timerBone.o(), timerBone.h());
        secondTimerFont.drawString(ex_batch, " " + countdownTimer.getRemainingSeconds() + " ", secondTimerBone.n(), secondTimerBone.o(), secondTimerBone.h());

        if (activeButton != null) {
            activeButton.paint(ex_batch);
        }
        if (Debug.showDebugInfo) {
            String animName = PlatformService.idToString(skeleton.animationId);
            Bitmap.drawString(ex_batch, animName, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        }
        // The player's level label shows the rank index, while the opponent's comes from aiData,
        // which also needs applyMatchResults to have run.
        Game.carromYellowFont.drawStringAtBone(ex_batch, PlayerDataCarromGame.getRankIndex() + "", player1LevelBone);
        Game.carromYellowFont.drawStringAtBone(ex_batch, aiData.getLevel() + "", player2LevelBone);
        taskProgressBar.paint(ex_batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex_batch) {
    }

    @Override
    public void onAdShown() {

    }

    /**
     * Each resource is released only when present and the field is then nulled, so calling this
     * again does not release anything twice.
     */
    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
        if (balloonVfx != null) {
            balloonVfx.deallocate();
        }
        balloonVfx = null;
        if (activeButton != null) {
            activeButton.deallocate();
        }
        activeButton = null;
        if (doubleCoinsButton != null) {
            doubleCoinsButton.deallocate();
        }
        doubleCoinsButton = null;
        if (recoverCoinsButton != null) {
            recoverCoinsButton.deallocate();
        }
        recoverCoinsButton = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {
        // A winner gets winCoins capped at Constants.maxCoinsOnDoubleCoins. A loser gets the entry
        // fee capped at 2000; for example, an entry fee of 5000 recovers 2000.
        if (!isLoser) {
            actionTaken = true;
            int multipleCoin = (int) Utility.min(winCoins, Constants.maxCoinsOnDoubleCoins);
            PlatformService.showMessage("Congratulations", "You have received ~" + multipleCoin + " extra coins");
            PlayerWallet.addCurrency(multipleCoin, 1);
            PlayerWallet.trackCurrencySource("RematchScreenWatchAdDoubleCoins", multipleCoin, "currency");
            winCoins += multipleCoin;
        } else {
            // The loser branch does not change winCoins or loseCoins, so the shown amounts stay as
            // they were while the wallet is credited.
            int recoverCost = Math.min(CarromSessionData.currentLocation.getEntryFee(), 2000);
            PlatformService.showMessage("Congratulations", "You have recovered ~" + recoverCost + " coins");
            PlayerWallet.addCurrency(recoverCost, 1);
            PlayerWallet.trackCurrencySource("RematchScreenWatchAdRecover", recoverCost, "currency");
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public void onAdClosed() {
        // After the double-coins ad the placement is left set and no flag is raised; only other
        // placements clear it and make the next update hide the recover label.
        if (pendingAdPlacement != null && pendingAdPlacement.equals("RematchScreenWatchAdDoubleCoins")) {
            return;
        }
        pendingAdPlacement = null;
        adRewardPending = true;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        // Both ad buttons report here, and either one starts the ad under the double-coins
        // placement; returning false reports the release as not consumed.
        pendingAdPlacement = "RematchScreenWatchAdDoubleCoins";
        Game.showRewardedAd("RematchScreenWatchAdDoubleCoins", this, pendingAdPlacement);

        return false;
    }

    @Override
    public void onAnimationEvent(int id, float delay, String onFinishEvent) {
        // This event id opens the task panel under the "purplePanel" name.
        if (id == 150) {
            taskProgressBar.showPanel("purplePanel");
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // After the reward animation for either side, idle1 starts looping and the skeleton is
        // advanced twice so the new pose is applied at once.
        if (id == treasureToP1Animation || id == treasureToP1GemsAnimation || id == treasureToP2Animation || id == treasureToP2GemsAnimation) {
            skeleton.setAnimationLooping(idle1Animation, true);
            skeleton.update();
            skeleton.update();
        } else if (id == backPressAnimation) {
            // Back leaves through view 536, the same view used when the AI or the player declines.
            Game.changeView(536);
        } else if (id == recoverCostPressAnimation) {
            pendingAdPlacement = "RematchScreenWatchAdRecover";
            // The ad is requested when the press animation ends, and the screen returns to idle1
            // while the ad runs; payment happens in onAdRewarded.
            Game.showRewardedAd("RematchScreenWatchAdRecover", this, pendingAdPlacement);
            skeleton.setAnimationLooping(idle1Animation, true);
        } else if (id == nextPressAnimation) {
            skeleton.setAnimationLooping(idle1Animation, true);
            if (nextLocation != null) {
                CarromSessionData.currentLocation = nextLocation;
                Game.changeView(534);
            }
        } else if (id == doubleCoinsPressAnimation) {
            pendingAdPlacement = "RematchScreenWatchAdDoubleCoins";
            Game.showRewardedAd("RematchScreenWatchAdDoubleCoins", this, pendingAdPlacement);
            skeleton.setAnimationLooping(idle1Animation, true);
        } else if (id == rematchPressAnimation) {
            // The AI refuses when the player's currency type 1 balance is below the location's
            // entry fee or the random draw fails; the AI_no and AI_yes animations then lead to
            // view 536 or startRematch.
            boolean acceptAIRematch = PlatformService.randomIntInRange(0, 101) < 100;
            if (PlayerWallet.getBalance(1) < CarromSessionData.currentLocation.getEntryFee() || !acceptAIRematch) {
                skeleton.setAnimationLooping(aiNoAnimation, false);
            } else {
                skeleton.setAnimationLooping(aiYesAnimation, false);
            }
        } else if (id == aiYesAnimation) {
            startRematch();
        } else if (id == aiNoAnimation) {
            Game.changeView(536);
        } else if (id == acceptPressAnimation) {
            // Accepting and declining each play a press animation followed by a reply animation
            // before startRematch or view 536 runs.
            skeleton.setAnimationLooping(playerAcceptAnimation, false);
        } else if (id == declinePressAnimation) {
            skeleton.setAnimationLooping(playerDeclineAnimation, false);
        } else if (id == playerAcceptAnimation) {
            startRematch();
        } else if (id == playerDeclineAnimation) {
            Game.changeView(536);
        }
    }

    @Override
    public void onEnter() {
        actionTaken = false;

        // Starts loading the "middle" ad only when ads are enabled and that ad is neither loaded
        // nor already downloading, so repeated entries do not request it twice.
        if (!Game.adsDisabled && !AdManager.isAdLoaded("middle") && !AdManager.isAdDownloading("middle")) {

            System.out.println("<<AdFlow>> Level rematch >>  downloading middle...");

            AdManager.showAd("middle");
        }
        animationProgress = 0f;
        countdownTimer.start();
        coinsAnimating = true;
        // The gem variants of the reward animation are used when the location has a positive
        // maxReward, the value applyMatchResults paid out as gems.
        if (isWinner) {

            if (CarromSessionData.currentLocation.maxReward > 0) {
                skeleton.setAnimationLooping(treasureToP1GemsAnimation, false);
            } else {
                skeleton.setAnimationLooping(treasureToP1Animation, false);
            }
            BurstingConfettiGenerator.getInstance().setActive(true);
            ScreenCarromWinner.showLevelClearBalloon();
        } else {
            // isLoser is only ever set here and selects the recover branch in onAdRewarded.
            isLoser = true;
            if (CarromSessionData.currentLocation.maxReward > 0) {
                skeleton.setAnimationLooping(treasureToP2GemsAnimation, false);
            } else {
                skeleton.setAnimationLooping(treasureToP2Animation, false);
            }
        }
        // The idle2 switch is scheduled only when the player can afford the entry fee and the
        // random draw passes; otherwise randomActionTick keeps its value.
        boolean acceptAIRematch = PlatformService.randomIntInRange(0, 101) <= 50;
        if (!(PlayerWallet.getBalance(1) < CarromSessionData.currentLocation.getEntryFee()) && acceptAIRematch) {
            randomActionTick = PlatformService.randomIntInRange(2, 3);
        }

        // winCoins is set in applyMatchResults(), so the choice of button depends on applyMatchResults() having run before
        // onEnter.
        if (winCoins <= Constants.maxCoinsOnDoubleCoins) {
            activeButton = doubleCoinsButton;
        } else {
            activeButton = recoverCoinsButton;
        }
        displayedWinGems = displayedLoseGems = displayedWinCoins = displayedLoseCoins = 0;
        // The skeleton is advanced three times before doubleCoinsBone's position is read, so the
        // button is placed from the pose of the new animation.
        skeleton.update();
        skeleton.update();
        skeleton.update();
        activeButton.setPosition(doubleCoinsBone.n(), doubleCoinsBone.o());
        // Cleared here so no frame is painted before update has run with the new state.
        readyToDraw = false;
        nextLocation = ViewCarromLocationSelect.findAffordableLocation();
        // findAffordableLocation's result is dropped when its entry fee exceeds the currency type
        // 1 balance, which hides the next button and makes countdown expiry decline instead.
        if (nextLocation.getEntryFee() > PlayerWallet.getBalance(1)) {
            nextLocation = null;
        }
        if (nextLocation != null) {
            skeleton.skeleton.p("next", "next");
            skeleton.skeleton.p("next_box", "next_box");
        } else {
            skeleton.skeleton.p("next", null);
            skeleton.skeleton.p("next_box", null);
        }
    }

    /**
     * The rematch reuses the same AI opponent at the current location's entry fee and starts it
     * through view 534; the balloon is only marked for removal here.
     */
    private void startRematch() {
        if (balloonVfx != null) {
            balloonVfx.setRemove(true);
        }
        aiData.setBetAmount(CarromSessionData.currentLocation.getEntryFee());
        PlayerDataCarromGame.setAIData(aiData);
        Game.changeView(534);
    }

    /**
     * Must follow setIsWinner, because the branch reads isWinner, and must precede onEnter and the
     * first paint, which read winCoins and aiData.
     */
    public void applyMatchResults() {
        PlayerDataCarromGame.incrementFullGamesPlayed();
        PlayerDataCarromGame.incrementOnlineSessions();

        PlayerDataCarromGame.incrementGamesPlayed();
        CarromTaskInfo.addProgressForTask("playShots", director.turnCount);
        // getBonus() is the potted count used for the potPucks task whenever director.gameMode is
        // not 1.
        int numOfPuckPots = director.userTeam.getBonus();
        // When director.gameMode is 1, the pottedPucks list size is used instead of
        // getBonus(), the potted count.
        CarromTaskInfo.addProgressForTask("potPucks", director.gameMode == 1 ? director.userTeam.pottedPucks.size() : numOfPuckPots);
        // A new AI opponent is built for each result; it is credited with the loss or the win so
        // its record reflects this match.
        aiData = MatchMakingAIDataInfo.createAIData(2);

        if (isWinner) {
            PlayerDataCarromGame.incrementOnlineSessionsWon();
            // The winner's coins and gems are set from the location rewards and credited at once,
            // type 1 for coins and type 0 for gems.
            winCoins = CarromSessionData.currentLocation.minReward;
            winGems = CarromSessionData.currentLocation.maxReward;
            showWinnerScreen();
            PlayerDataCarromGame.onCarromWin();
            PlayerDataCarromGame.incrementTotalWins();
            PlayerWallet.addCurrency(winCoins, 1);
            PlayerWallet.addCurrency(winGems, 0);
            CarromTaskInfo.addProgressForTask("earnCoins", winCoins);
            aiData.registerLoss();
        } else {
            // The loser's values are only shown on screen; this branch credits nothing to the
            // wallet.
            loseCoins = CarromSessionData.currentLocation.minReward;
            loseGems = CarromSessionData.currentLocation.maxReward;
            showLoserScreen();
            PlayerDataCarromGame.onCarromLoss();
            aiData.registerWin();
            aiData.addWinnings(CarromSessionData.currentLocation.minReward);

        }
        // Refreshes the task bar so the progress added above appears on this screen.
        if (taskProgressBar != null) {
            taskProgressBar.refresh();
        }

    }

    private void showWinnerScreen() {
        ScreenCarromWinner.sendLevelClearAnalytics(director);
    }

    private void showLoserScreen() {
        ScreenCarromLoser.logLevelFail(director);
    }

    /**
     * Marks either the P1 or the P2 winner slot; it must run before applyMatchResults and onEnter,
     * which both branch on isWinner.
     */
    public void setIsWinner(boolean isWinner) {
        this.isWinner = isWinner;
        if (isWinner) {
            skeleton.skeleton.p("P1_winner", "winner");
        } else {
            skeleton.skeleton.p("P2_winner", "winner");
        }
    }

    /**
     * Swaps the start balloon for a looping one when the start VFX ends, and stores it on
     * rematchScreen so deallocate and startRematch can remove it; rematchScreen must be set before
     * the VFX ends.
     */
    static class BalloonVfxListener extends GameObject {
        public ScreenCarromRematch rematchScreen;

        @Override
        public void onVFXComplete(final VFX vfx, final int vfxId) {
            if (vfxId == VFX.LEVEL_CLEAR_BALOON_START) {
                // The loop VFX is centred on the screen, passes -1 as its duration argument and
                // uses this listener again as its owner.
                ScreenCarromRematch.setBalloonVfx(this.rematchScreen, VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP, GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, -1, this));
            }
        }

        @Override
        public void update() {
        }

        @Override
        public void delayedUpdate() {
        }

        @Override
        public void animationEvent(final int trackIndex, final float event, final String eventName) {
        }

        @Override
        public void animationStateComplete(final int trackIndex) {
        }

        @Override
        public void resetGameObject() {
        }

        @Override
        public void paint(final PolygonSpriteBatch polyBatch, final Point point) {
        }

        protected BalloonVfxListener() {
            super(0);
        }
    }
}
