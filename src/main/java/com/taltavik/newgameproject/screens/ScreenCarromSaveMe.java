/*
 * Shows the carrom "save me" offer over a paused board and reports the player's choice back to
 * CarromDirector. onEnter picks one of two animation sets, depending on whether the premium
 * balance covers the 5-gem price, and then plays the enter animation. From there, animation
 * completions drive the flow: the enter animation leads to the countdown, and a tap during the
 * countdown starts a press animation. Every outcome then passes through the exit animation, whose
 * completion hands the stored nextState to handlePress. handlePress calls
 * carromDirector.onSaveMeResult with that state, and for the gem choice it first charges 5 premium
 * currency.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenCarromSaveMe extends Screen implements AdEventListener {

    public static final int ANIM_COUNT_DOWN = PlatformService.stringToId("countDown");
    public static final int ANIM_ENTER = PlatformService.stringToId("enter");
    public static final int ANIM_EXIT = PlatformService.stringToId("exit");
    public static final int ANIM_AD_BUTTON_PRESS = PlatformService.stringToId("adButtonPress");
    public static final int ANIM_GEM_BUTTON_PRESS = PlatformService.stringToId("gemButtonPress");
    public static final int ANIM_CLOSE_PRESS = PlatformService.stringToId("closePress");
    public static final int ANIM_COUNT_DOWN_WITHOUT_GEMS = PlatformService.stringToId("countDown_withoutGems");
    public static final int ANIM_ENTER_WITHOUT_GEMS = PlatformService.stringToId("enter_withoutGems");
    public static final int ANIM_EXIT_WITHOUT_GEMS = PlatformService.stringToId("exit_withoutGems");
    public static final int ANIM_AD_BUTTON_PRESS_WITHOUT_GEMS = PlatformService.stringToId("adButtonPress_withoutGems");
    /**
     * Static, so every instance shares it; hasMovesLeft compares the current level's save-me count
     * against it.
     */
    public static int maxMoves;
    /**
     * Static id of the countdown animation for the chosen variant, set in onEnter. pointerReleased
     * accepts taps only while the skeleton plays it, and handlePress treats it as the timeout
     * result.
     */
    public static int currentState;
    public int enterAnim;
    public int exitAnim;
    public int adButtonAnim;
    /**
     * Countdown time captured when the ad button is tapped. It is restored once the ad-button
     * animation ends, so the countdown continues from that point.
     */
    public float savedTime;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone gemsCountBone;
    /**
     * Result to report once the exit animation finishes; it is set just before each playNextAnim
     * call.
     */
    public int nextState;
    public CarromDirector carromDirector;

    public ScreenCarromSaveMe(int id, GameView parentView, String path, SkeletonResources skeletonResource, CarromDirector carromDirector) {
        super(id, parentView, path);
        this.carromDirector = carromDirector;
        skeleton = new SpineSkeleton(this, skeletonResource);
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        // Bone whose position paint uses to draw the premium balance.
        gemsCountBone = skeleton.skeleton.b("gemsCount");
    }

    /**
     * Every choice ends here: the exit animation plays once, and its completion in
     * onAnimationComplete forwards nextState to handlePress.
     */
    private void playNextAnim() {
        skeleton.setAnimationLooping(exitAnim, false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Taps count only during the countdown, so touches during the enter, exit or press
        // animations are ignored and one choice cannot be started twice.
        if (skeleton.animationId == currentState) {
            String collisionString = this.collision.getCollidingBoxName(x, y);
            if (collisionString.equals("adButton_box")) {
                // Stored so that onAnimationComplete can put the countdown back at this time after
                // the ad-button animation.
                savedTime = skeleton.getAnimationTime();
                skeleton.setAnimationLooping(adButtonAnim, false);
            } else if (collisionString.equals("gemButton_box")) {
                skeleton.setAnimationLooping(ANIM_GEM_BUTTON_PRESS, false);
            } else if (collisionString.equals("close_box")) {
                skeleton.setAnimationLooping(ANIM_CLOSE_PRESS, false);
            }
        }

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();

        // Checked every frame after the skeleton update, so these two p calls are reapplied each
        // frame while the level still has save-me moves left.
        if (hasMovesLeft()) {
            skeleton.skeleton.p("ad", null);
            skeleton.skeleton.p("hand", "hand");
        }
    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int aX, int aY, String[] tokens) {

    }

    @Override
    public void onEnter() {
        // The board stays paused until onExit.
        carromDirector.board.paused = true;

        // Balance 0 is the premium currency (it is reported as currencyPremium in the analytics),
        // and 5 is the amount handlePress spends. Example: a balance of 7 picks the plain set, and
        // a balance of 3 picks the _withoutGems set.
        if (PlayerWallet.getBalance(0) >= 5.0F) {
            currentState = ANIM_COUNT_DOWN;
            enterAnim = ANIM_ENTER;
            exitAnim = ANIM_EXIT;
            adButtonAnim = ANIM_AD_BUTTON_PRESS;
        } else {
            currentState = ANIM_COUNT_DOWN_WITHOUT_GEMS;
            enterAnim = ANIM_ENTER_WITHOUT_GEMS;
            exitAnim = ANIM_EXIT_WITHOUT_GEMS;
            adButtonAnim = ANIM_AD_BUTTON_PRESS_WITHOUT_GEMS;
        }

        // Played once; its completion starts the countdown.
        skeleton.setAnimationLooping(enterAnim, false);
        skeleton.update();
        skeleton.update();

        carromDirector.board.cancelStrikerDrag();
        carromDirector.inputLocked = false;
        sendImpressionAnalytics();
    }

    @Override
    public void onExit() {
        // Clears the director's game-over flag and unpauses the board that onEnter paused.
        carromDirector.isGameOver = false;
        carromDirector.board.paused = false;
    }

    @Override
    public void pointerMoved(int id, int pressure) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void keyPressed(int keyCode2) {

    }

    @Override
    public void keyReleased(int keyCode2) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The fill starts at -500 and is 1000 wider and taller than screenWidth by
        // screenHeight, leaving a 500 margin on each side. Alpha 200 dims whatever lies beneath.
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        collision.paint(polygonSpriteBatch, Point.ZERO);
        // Read every frame, so the shown balance follows any spending done by handlePress.
        String gems = String.valueOf(PlayerWallet.getBalance(0));
        Game.carromHudFont.drawStringAtBone(polygonSpriteBatch, "" + Utility.formatNumber(gems), gemsCountBone);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void deallocate() {
        // After this, skeleton and carromDirector are null, so the screen must not be updated,
        // painted or sent animation events again.
        if (this.skeleton != null) this.skeleton.deallocate();
        this.skeleton = null;
        carromDirector = null;
    }

    public void sendImpressionAnalytics() {
        // Any exception while gathering the fields, for example from LevelInfo, is caught and only
        // logged, so onEnter still completes.
        try {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            // Balance 1 is sent as currency and balance 0 as currencyPremium, each turned into a
            // string.
            properties.put("currency", "" + PlayerWallet.getBalance(1));
            properties.put("currencyPremium", "" + PlayerWallet.getBalance(0));
            properties.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            properties.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEventDefault("saveMe_impression", properties, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final boolean hasMovesLeft() {
        // A move is left when one more save would not exceed maxMoves. Example: maxMoves 2 with a
        // count of 1 gives 2 <= 2, true; a count of 2 gives 3 <= 2, false. With maxMoves at its
        // default 0 and a count of 0, the result is false.
        return LevelInfo.getCurrentLevel().getSaveMeCount() + 1 <= maxMoves;
    }

    public final void handlePress(int state) {
        // The ad result is checked first and the countdown result second; each branch forwards the
        // state unchanged to onSaveMeResult.
        if (state == adButtonAnim) {
            carromDirector.onSaveMeResult(this, state);
        } else if (state == currentState) {
            carromDirector.onSaveMeResult(this, state);
        } else if (state == ANIM_GEM_BUTTON_PRESS) {
            // Only the gem branch charges: it spends 5 of currency 0 and tracks it as a premium
            // sink before the director receives the result.
            PlayerWallet.spendCurrency(5, 0);
            PlayerWallet.trackCurrencySink(screenName, 5.0F, "currencyPremium");
            carromDirector.onSaveMeResult(this, state);
        } else if (state == ANIM_CLOSE_PRESS) {
            carromDirector.onSaveMeResult(this, state);
        }
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {
        // A rewarded ad counts like the ad button: the exit animation plays, and handlePress then
        // reports adButtonAnim.
        nextState = adButtonAnim;
        playNextAnim();
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAnimationComplete(int eventID) {
        if (eventID == enterAnim) {
            skeleton.setAnimationLooping(currentState, false);
        } else if (eventID == ANIM_CLOSE_PRESS) {
            // The close tap has finished: record close as the result and play the exit animation.
            nextState = ANIM_CLOSE_PRESS;
            playNextAnim();
        } else if (eventID == exitAnim) {
            // The exit animation has finished: report the recorded choice.
            handlePress(nextState);
        } else if (eventID == adButtonAnim) {
            // Returns to the countdown at the time saved on the tap. This is all that happens if
            // the screen id matches neither value below.
            skeleton.setAnimationLooping(currentState, false);
            skeleton.setAnimationTime(savedTime);

            if (screenId == 418) {
                // While moves remain, the ad is skipped and the ad result is reported straight
                // away through the exit animation. Otherwise a rewarded ad is requested, and
                // onAdRewarded continues the flow. The two ids differ only in the placement name
                // passed.
                if (hasMovesLeft()) {
                    nextState = adButtonAnim;
                    playNextAnim();
                } else Game.showRewardedAd("SaveMeMoves", this, screenName);
            } else if (screenId == 4181) {
                if (hasMovesLeft()) {
                    nextState = adButtonAnim;
                    playNextAnim();
                } else Game.showRewardedAd("SaveMeTime", this, screenName);
            }

        } else if (eventID == currentState) {
            // The countdown ran out without a tap: report the countdown state itself.
            nextState = currentState;
            playNextAnim();
        } else if (eventID == ANIM_GEM_BUTTON_PRESS) {
            // The gem tap has finished; the charge happens in handlePress after the exit
            // animation.
            nextState = ANIM_GEM_BUTTON_PRESS;
            playNextAnim();
        }
    }
}
