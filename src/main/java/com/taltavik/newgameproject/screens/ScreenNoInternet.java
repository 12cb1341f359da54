/*
 * Shows a no-internet popup as a Spine skeleton over a darkened screen, and closes it by clearing
 * the current screen of its GameView. Releases on named collision boxes start one-shot animations,
 * and onAnimationComplete decides the outcome. A retry with a connection closes the popup, a retry
 * without one returns to idle, and the no-ad button starts a remove-ads purchase. update closes
 * the popup by itself once ads are disabled, and moves the no-ad button away when no offline level
 * is cached.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {
    public static final int
            entryState = PlatformService.stringToId("entry"),
            exitState = PlatformService.stringToId("exit"),
            idleState = PlatformService.stringToId("idle"),
            tryAgainFirstState = PlatformService.stringToId("tryAgainClick1"),
            tryAgainSecondState = PlatformService.stringToId("tryAgainClick2"),
            noAdState = PlatformService.stringToId("noAdClick");
    public Timer connectionTimer = new Timer(2.0f);
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone tryAgainBone, noAdBone;

    public ScreenNoInternet(int screenId, GameView gameView) {
        super(screenId, gameView);
        this.screenName = "ScreenNoInternet";
        // The skeleton is loaded, centred and started on its one-shot entry animation in the
        // constructor, so the screen can be painted before onEnter runs.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton_offlineWallet", 1.0f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.setAnimationLooping(entryState, false);
        connectionTimer.start();
        SoundManager.initialize();
        // The bones are looked up once so that update can reposition them each frame.
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String region = collision.getCollidingBoxName(x, y);
        // The connection is checked at release time. With a connection, the first retry animation
        // plays and its completion closes the popup. Without one, a sound plays and the second
        // animation plays, and that animation returns to idle.
        if (region.equals("tryAgain_box")) {
            if (Game.hasInternetConnection()) {
                // Comparing with the current animation id keeps repeated taps from restarting an
                // animation that is already playing.
                if (skeleton.animationId != tryAgainFirstState) {
                    skeleton.setAnimationLooping(tryAgainFirstState, false);
                }
            } else {
                if (skeleton.animationId != tryAgainSecondState) {
                    SoundManager.setSoundLooping(152, false);
                    skeleton.setAnimationLooping(tryAgainSecondState, false);
                }
            }
        } else if (region.equals("noAd_box")) {
            if (skeleton.animationId != noAdState) {
                skeleton.setAnimationLooping(noAdState, false);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {
    }

    @Override
    public void update() {


        // Once interstitials or ads are disabled, the popup plays its exit animation; the id check
        // starts it only once rather than every frame.
        if (AdManager.isInterstitialDisabled() || Game.adsDisabled) {
            if (skeleton.animationId != exitState) {
                skeleton.setAnimationLooping(exitState, false);
            }
        }
        skeleton.update();

        collision.update();


        // Without a cached level the "no ad" button is moved off screen and "try again" is centred
        if (OfflineLevelWallet.cachedLevelId == null || OfflineLevelWallet.cachedLevelId.equalsIgnoreCase("NA") || OfflineLevelWallet.cachedLevelId.equals("")) {
            noAdBone.s(-99999.f, 9999999);
            tryAgainBone.z(0);
        }
    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int x, int y, String[] dataArray) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void keyPressed(int keycode) {

    }

    @Override
    public void keyReleased(int keycode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onEnter() {
        // The impression is logged before sounds are stopped, and entry is replayed so each visit
        // starts with the entry animation.
        logNoInternetImpression();

        SoundManager.stopAllSounds();
        skeleton.setAnimationLooping(entryState, false);
    }

    public final void logNoInternetImpression() {
        // Any exception while building or logging the event is caught and ignored, so onEnter
        // always goes on to stop sounds and start the animation.
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("level", LevelInfo.getCurrentLevel().getLevelId());
            dict.put("isInternetConnected", Utility.isInternetConnected());
            dict.put("unlockedLevel", LevelInfo.getUnlockedLevel() + "");

            AnalyticsManager.logEventDefault("forcedInternetPopUp_impression", dict, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void paint(PolygonSpriteBatch gameBatch) {

        paintOverlay(gameBatch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gameBatch) {

        // The dark rectangle extends 20% past each screen edge; for example, at 1280x720 it spans
        // x from -256 to 1536 and y from -144 to 864.
        Bitmap.fillRect(gameBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawAtOrigin(gameBatch, skeleton.skeleton);
    }

    @Override
    public void deallocate() {
        // Collision resources are released before the skeleton they were built from is
        // deallocated.
        if (collision != null) collision.releaseResources();
        collision = null;
        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
    }

    @Override
    public void onAnimationComplete(int actionId) {
        if (actionId == entryState) {
            skeleton.setAnimationLooping(idleState, true);
        } else if (actionId == tryAgainFirstState) {
            SoundManager.resumeAllSounds();
            gameView.setCurrentScreen(null, false);

            skeleton.setAnimationLooping(exitState, false);

        } else if (actionId == tryAgainSecondState) {
            skeleton.setAnimationLooping(idleState, true);

        } else if (actionId == noAdState) {
            skeleton.setAnimationLooping(idleState, true);

            // Without a connection, a failure dialog is shown and the purchase is skipped; the
            // popup stays in its idle animation.
            if (!Utility.isInternetConnected()) {
                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }

            // The default SKU "remove_ads" is kept when the remote config value is missing, is not
            // JSON, or lacks "remove_ads_sku".
            String removeAdPurchaseKey = "remove_ads";

            try {
                removeAdPurchaseKey = new JSONObject(RemoteConfigManager.getStringOrEmpty(ExtensionConstants.keyNoInternetPopupConfig)).getString("remove_ads_sku");
            } catch (Exception ignored) {
            }


            // The listener ignores the result, so a completed purchase does not change this screen
            // directly; the popup closes through update once ads are disabled.
            IAPManager.purchase(removeAdPurchaseKey, new IAPPurchaseListener() {
                @Override
                public void onPurchaseResult(String result) {
                }
            }, false);


        } else if (actionId == exitState) {
            SoundManager.resumeAllSounds();
            gameView.setCurrentScreen(null, false);
        }
    }
}
