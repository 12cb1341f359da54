/*
 * Shows the win panel at the end of a carrom match. A Spine skeleton carries name and avatar slots
 * and home and replay boxes, drawn over a background with confetti, a challenge bar, a task
 * progress panel and a rewarded-ad coin button. onEnter requests an ad, fires confetti and balloon
 * effects and starts the enter animation; update re-centres the skeleton each frame and advances
 * every child widget. Home and replay taps only play a press animation, and the view changes when
 * that animation completes. recordGameResults writes stats, task progress and analytics once per
 * instance.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.carrom.ChallengeBar;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.CarromTaskProgressBar;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenCarromWinner extends Screen implements GUIObjectEventListener, AdEventListener {
    /**
     * Static ids shared by all instances, matched against skeleton.animationId in pointerPressed
     * and against endedID in onAnimationComplete.
     */
    public static final int homePressId = PlatformService.stringToId("homePress");
    public static final int replayPressId = PlatformService.stringToId("replayPress");
    /**
     * Computed once when the class initialises, so they reflect the screen size at that moment,
     * not later changes.
     */
    public static float centerX = GameManager.screenWidth * 0.5f;
    public static float panelY = GameManager.screenHeight * 0.75f;
    public int playerMode;
    public GUIObjectAnimated extraButton;
    public Bone player1NameBone;
    public Bone player2NameBone;
    public AIData aiData;
    public boolean resultsRecorded;
    public CarromDirectorBasic director;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int enterAnimation, idleAnimation, exitAnimation;
    public GameFont font;
    public Bitmap background;
    public GUIObjectAnimated doubleCoinButton;
    public GUIObjectAnimated freeCoinsButton;
    public ChallengeBar challengeBar;
    public final CarromTaskProgressBar taskProgressBar;
    public final Bone themeBone;
    /**
     * A value of zero or below parks extraButton at 9999, 9999; a positive value places it on the
     * theme bone each frame.
     */
    public int rewardState;

    public ScreenCarromWinner(int id, GameView v, CarromDirectorBasic director) {
        super(id, v);
        this.director = director;
        screenName = "ScreenCarromWinner";

        // A missing or non-numeric "winScreenScale" entry makes parseFloat throw, and construction
        // fails.
        String scaleStr = (String) BitmapCacher.configMap.get("winScreenScale");
        float scale = Float.parseFloat(scaleStr);
        String skeletonPath = getSkeletonPath();
        SkeletonResources skeletonResources = new SkeletonResources(skeletonPath, scale);
        skeleton = new SpineSkeleton(this, skeletonResources);

        collision = new CollisionSpine(skeleton.skeleton);

        // With playerMode fixed at 2, the three ids below resolve from "2P_enter", "2P_idle" and
        // "2P_exit".
        playerMode = 2;

        enterAnimation = PlatformService.stringToId(playerMode + "P_enter");
        idleAnimation = PlatformService.stringToId(playerMode + "P_idle");
        exitAnimation = PlatformService.stringToId(playerMode + "P_exit");

        // Bones are looked up by name once and reused on every paint to place the player names.
        player1NameBone = skeleton.skeleton.b("P1_name");
        player2NameBone = skeleton.skeleton.b("P2_name");

        themeBone = skeleton.skeleton.b("theme");

        font = Game.carromHudFont;

        background = new Bitmap("Images/GUI/Carrom/bg.png");

        SkeletonResources coinSpineResources = new SkeletonResources("Images/GUI/freeCoin_skeleton", 0.75f);
        SpineSkeleton doubleCoinSpine = new SpineSkeleton(this, coinSpineResources);
        // This screen is passed as the listener, so releases on the button reach
        // onGUIObjectReleased.
        doubleCoinButton = GUIObjectAnimated.create(id, doubleCoinSpine, GameManager.screenWidth * 0.82f, GameManager.screenHeight * 0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
        doubleCoinButton.highlightOnTouch = false;

        SkeletonResources remainingSpineResources = new SkeletonResources("Images\\GUI\\Carrom\\buttons_skeleton", 1f);
        SpineSkeleton remainingSpine = new SpineSkeleton(this, remainingSpineResources);
        // This screen is the listener here too; onGUIObjectReleased matches this button by
        // reference to start the rewarded ad.
        freeCoinsButton = GUIObjectAnimated.create(id, remainingSpine, 15f * GameManager.screenWidth, (15f * GameManager.screenHeight) - (GameManager.cameraOffsetY), new String[]{"freeCoins", "freeCoins", "freeCoinsPreassed", "freeCoinsPreassed"}, this);
        freeCoinsButton.highlightOnTouch = false;

        challengeBar = new ChallengeBar();

        // The task bar is bound to the skeleton's "task" bone; onAnimationEvent opens its panel
        // later.
        taskProgressBar = new CarromTaskProgressBar(skeleton.skeleton.b("task"));
    }

    private String getSkeletonPath() {
        return "Images/GUI/Carrom/winScreenPnP_skeleton";
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onBackPressed() {
        taskProgressBar.isPanelOpen();
    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        // The confetti generator is a shared instance, and it advances only while this screen's
        // update runs.
        BurstingConfettiGenerator.getInstance().update();
        collision.update();

        // Called every frame with the screen centre, before skeleton.update, so the pose is
        // computed from the current centre.
        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        skeleton.update();

        if (freeCoinsButton != null) {
            freeCoinsButton.update();
        }

        if (extraButton != null) {
            try {
                // Any exception from placing or updating extraButton is swallowed, so the task bar
                // and challenge bar below still update in the same frame.
                if (rewardState <= 0) {
                    extraButton.setPosition(9999.0f, 9999.0f);
                } else {
                    extraButton.setPosition(themeBone.n(), themeBone.o());
                }
                extraButton.update();
            } catch (Exception ignored) {
            }
        }

        taskProgressBar.update();
        challengeBar.update();
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releases go to the task panel while it is open; only when it is closed does a showing
        // challenge bar get them.
        if (taskProgressBar.isPanelOpen()) {
            taskProgressBar.onTouch(x, y);
        } else {
            if (challengeBar.isShowing()) {
                challengeBar.handleTouch(x, y);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        switch (collision.getCollidingBoxName(x, y)) {
            case "home_box":
                if (skeleton.animationId != homePressId) {
                    skeleton.setAnimationLooping(homePressId, false);
                }
                break;
            case "replay_box":
                if (skeleton.animationId != replayPressId) {
                    skeleton.setAnimationLooping(replayPressId, false);
                }
                break;
        }
        // The free-coins button and the challenge bar receive every press, whether or not a
        // skeleton box was hit.
        if (freeCoinsButton != null) {
            freeCoinsButton.pointerPressed(x, y);
        }
        challengeBar.isActionTouched(x, y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {
        // director is cleared here, so recordGameResults must have run before deallocate.
        director = null;

        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;

        if (extraButton != null) {
            extraButton.deallocate();
        }

        extraButton = null;

        if (doubleCoinButton != null) {
            doubleCoinButton.deallocate();
        }

        doubleCoinButton = null;

        if (freeCoinsButton != null) {
            freeCoinsButton.deallocate();
        }

        freeCoinsButton = null;

        if (background != null) {
            background.dispose();
        }

        background = null;

        if (challengeBar != null) {
            challengeBar.deallocate();
        }

        challengeBar = null;
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    /**
     * resultsRecorded makes this idempotent per instance: a second call does nothing. For example,
     * in game mode 1 with four entries in pottedPucks, "potPucks" gains 4, while getBonus() is
     * ignored.
     */
    public void recordGameResults() {
        if (!resultsRecorded) {
            int destroyedPockets = director.userTeam.getBonus();
            // In game mode 1 the potted count is taken from the pottedPucks list size instead of
            // getBonus(), the potted count.
            if (director.gameMode == 1) {
                destroyedPockets = director.userTeam.pottedPucks.size();
            }
            // Total wins, the win streak and the mode win all change before the one saveData call,
            // so the save covers all of them.
            PlayerDataCarromGame.incrementTotalWins();
            // Mode wins are counted only for session modes 2 and 3, while incrementTotalWins counts every
            // mode.
            if (CarromDirector.sessionMode == 2 || CarromDirector.sessionMode == 3) {
                PlayerDataCarromGame.addModeWin();
            }
            PlayerDataCarromGame.updateWinStreak();
            PlayerDataCarromGame.saveData();

            // The director's turn count is credited to the "playShots" task.
            CarromTaskInfo.addProgressForTask("playShots", this.director.turnCount);
            CarromTaskInfo.addProgressForTask("potPucks", destroyedPockets);

            // The flag is set before analytics are sent, and sendLevelClearAnalytics catches its
            // own errors, so a failed event never causes results to be recorded twice.
            resultsRecorded = true;

            sendLevelClearAnalytics(director);
        }
    }

    @Override
    public void pointerMoved(int deviceRotation, int deviceAcceleration) {

    }

    @Override
    public void onDialogResult(int command, int tokenId, String[] data) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onAnimationComplete(int endedID) {
        // Home and replay each wait for their press animation to end before calling
        // Game.changeView with their own view id.
        if (endedID == enterAnimation) {
            skeleton.setAnimationLooping(idleAnimation, true);
        } else if (endedID == homePressId) {
            Game.changeView(535);
        } else if (endedID == replayPressId) {
            Game.changeView(534);
        }
    }

    @Override
    public void onEnter() {
        // The "middle" ad is requested only when ads are enabled, it is not already downloading
        // and it is not yet loaded.
        if (!Game.adsDisabled && !AdManager.isAdDownloading("middle")) {
            if (!AdManager.isAdLoaded("middle")) {
                System.out.println("<<AdFlow>> Level clear >>  downloading middle...");
                AdManager.showAd("middle");
            }
        }

        playSideConfetti();
        showLevelClearBalloon();
        // AI data for key 2 is fetched again on every entry and kept in aiData.
        aiData = MatchMakingAIDataInfo.getAIData(2);
        skeleton.setAnimationLooping(enterAnimation, false);
        // The task bar is reset on each entry; its panel is shown later, when the skeleton fires
        // animation event stage 150.
        taskProgressBar.reset();

        skeleton.update();
        skeleton.update();

        // Avatars are set after the enter animation has started, so the chosen attachments apply
        // to this showing.
        setAvatars();
    }

    @Override
    public void paint(PolygonSpriteBatch ex) {

        // Centres the bitmap by subtracting half its size from the screen centre; a 1280-wide
        // screen and a 1000-wide bitmap give x = 640 - 500 = 140.
        Bitmap.drawBitmap(ex, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        BurstingConfettiGenerator.getInstance().paint(ex);
        // Paint order sets the layering: background, then confetti, skeleton, challenge bar,
        // names, buttons, and the task bar on top.
        SpineSkeleton.drawAtOrigin(ex, skeleton.skeleton);
        challengeBar.draw(ex);
        // Names are drawn only in session modes 3 and 1; in any other mode the name bones stay
        // empty.
        if (CarromDirector.sessionMode == 3) {
            font.drawString(ex, PlayerDataCarromGame.getPlayerName() + " (You)", player1NameBone.n(), player1NameBone.o(), player1NameBone.h());
            font.drawString(ex, "Computer", player2NameBone.n(), player2NameBone.o(), player2NameBone.h());
        } else if (CarromDirector.sessionMode == 1) {
            font.drawString(ex, "Player1", player1NameBone.n(), player1NameBone.o(), player1NameBone.h());
            font.drawString(ex, "Player2", player2NameBone.n(), player2NameBone.o(), player2NameBone.h());
        }

        if (extraButton != null) {
            extraButton.paint(ex);
        }

        if (freeCoinsButton != null) {
            freeCoinsButton.paint(ex);
        }
        taskProgressBar.paint(ex);
    }

    private void setAvatars() {
        // The P2 avatar depends on session mode, and other modes leave its slot unchanged; P1
        // always gets "avatar/P1".
        if (CarromDirector.sessionMode == 1) {
            skeleton.skeleton.p("P2_avatar", "avatar/P2");
        } else if (CarromDirector.sessionMode == 3) {
            skeleton.skeleton.p("P2_avatar", "avatar/P6");
        }
        skeleton.skeleton.p("P1_avatar", "avatar/P1");
    }

    /**
     * Balances are cast to int before being turned into text, so 1234.9 is sent as "1234".
     * baseGameMode is sent only when it is neither null nor "NA". Any exception, such as a null
     * director, is logged, and no event is sent.
     */
    public static void sendLevelClearAnalytics(CarromDirectorBasic director) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("currency", "" + (int) PlayerWallet.getBalance(1));
            data.put("currencyPremium", "" + (int) PlayerWallet.getBalance(0));
            data.put("streak", "" + PlayerDataCarromGame.getStreak());

            String baseGameMode = director.gamePlayView.getModeName();
            data.put("totalPlayers", director.playerInfos.size());

            if (baseGameMode != null && !baseGameMode.equals("NA"))
                data.put("baseGameMode", baseGameMode);

            data.put("wins", PlayerDataCarromGame.getWins());
            data.put("losses", PlayerDataCarromGame.getLosses());

            AnalyticsManager.logEventDefault("Level_Clear", data, false);
            DebugScreenDisplay.addDebugText("Level_ClearBase " + baseGameMode, 10000);
        } catch (Exception ex) {
            Debug.logError("Error While Creating Analytics Level clear Event");
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {

    }

    @Override
    public void onAnimationEvent(int stage, float value, String message) {
        // Only stage 150 is handled: it opens the task panel with the "purplePanel" style, and
        // every other event is ignored.
        if (stage == 150) {
            taskProgressBar.showPanel("purplePanel");
        }
    }

    @Override
    public void onAdRewarded() {
        // Credits 3000 of currency type 1 and records that amount under the "LevelClearWatchAd"
        // source.
        PlayerWallet.addCurrency(3000f, 1);
        PlatformService.showMessage("Congratulations", "You got ~3000 extra coins");
        PlayerWallet.trackCurrencySource("LevelClearWatchAd", 3000f, "currency");
        // The reward arrives off the render thread, so the button is released after the frame.
        GUIObjectAnimated claimed = freeCoinsButton;
        // Clearing the field first makes the null checks in update, paint and pointerPressed skip
        // the button at once, and a second reward finds null and posts nothing.
        freeCoinsButton = null;
        if (claimed != null) GameGDX.postRunnable(claimed::deallocate);
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject ob) {
        // Returning false for every press.
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject object) {
        // The button is matched by reference, and this screen is passed as the ad listener, so
        // onAdRewarded and the other ad callbacks return here.
        if (freeCoinsButton == object) {
            Game.showRewardedAd("LevelClearWatchAd", this, "ScreenLevelClear");
        }

        return false;
    }

    /**
     * Plays a start balloon effect at the screen centre through an anonymous listener. When the
     * start animation completes, the listener creates the loop effect and passes itself as that
     * effect's listener. Either effect may come back null, so drawOnForeground is set only on the
     * ones created.
     */
    public static void showLevelClearBalloon() {
        Entity balloon = VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_START, GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, 1, new GameObject(-1) {
            @Override
            public void update() {

            }

            @Override
            public void onVFXComplete(VFX vfx, int animationID) {
                if (animationID == VFX.LEVEL_CLEAR_BALOON_START) {
                    Entity loop = VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP, GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, -1, this);
                    if (loop != null) loop.drawOnForeground = true;
                }
            }

            @Override
            public void animationStateComplete(int animationID) {

            }

            @Override
            public void animationEvent(int trackIndex, float duration, String eventName) {

            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point position) {

            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public void delayedUpdate() {

            }
        });
        if (balloon != null) balloon.drawOnForeground = true;
    }

    public static void playSideConfetti() {
        // Sound id 925 is passed to playSoundLooped with false as the second argument.
        SoundManager.playSoundLooped(925, false);
        int anim = PlatformService.stringToId(Utility.toPlatformPath("Images/Sprites/sideConfetti/1"));
        float x = VFX.COMBO_VFX_X;
        float y = VFX.COMBO_VFX_Y;
        // The double negatives place sideConfettiLeft at x + 300 and sideConfettiRight at x - 300,
        // both at y + 60; with x = 500 they land at 800 and 200. The two calls also differ in the
        // 340 versus 20 argument and in the boolean after 1.6f.
        Entity sideConfettiLeft = SpriteVFX.createVFX(anim, x - -300, y - -60, false, 1, 340, 1.6f, true, InvalidEntity.getInstance());
        Entity sideConfettiRight = SpriteVFX.createVFX(anim, x + -300, y - -60, false, 1, 20, 1.6f, false, InvalidEntity.getInstance());
        if (sideConfettiLeft != null) sideConfettiLeft.drawOnForeground = true;
        if (sideConfettiRight != null) sideConfettiRight.drawOnForeground = true;
    }
}
