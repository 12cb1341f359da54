/*
 * Shows a logo and skeleton while stats load and the next view is built, then swaps
 * GameManager.currentView to that view. Each update waits until 8 s have passed, or 1.5 s when
 * Game.isSplashShown, and after that calls advanceLoading every frame. That method skips its first
 * call, loads stats once, waits for minSplashDuration unless splashWaitDone is set, then creates
 * the menu view once. On a later frame, update hands over and deallocates.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

public class ViewSplash extends GameView implements AnimationEventListener,
        AndroidProgressDialogBox.AndroidProgessListener {

    public static boolean splashWaitDone;

    public SpineSkeleton splashSkeleton;
    public Bitmap logo;
    public long startTime;


    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
    }

    @Override
    public void pause() {
    }

    /**
     * Milliseconds, compared with the time elapsed since startTime.
     */
    public final int minSplashDuration() { return 280; }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventLabel) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void backKeyPressed() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void scrolled(int xDragAmount, int yDragAmount) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode, int unicode) {

    }

    @Override
    public void onMessageReceived(int keyCode, String keyName) {
    }


    public long paintTotalTime;
    public boolean firstLoadPassDone;
    public boolean statsLoaded;

    @Override
    public void update() {
        if (!updateLogged) {
            updateLogged = true;
            // Measures from the previous checkpoint, then moves the checkpoint forward so the next
            // log measures from here.
            long bt = PlatformService.currentTimeMillis() - (GameGDX.lastTimestamp);
            GameGDX.lastTimestamp = PlatformService.currentTimeMillis();
            Debug.log("[BLCHECK] splash update: " + bt);
        }


        logoBone.setY(skeletonY - GameManager.cameraOffsetY * 1.2f);

        // Hands over only once the menu exists and the same time gate holds; returning right after
        // deallocate keeps the rest of update from touching released fields.
        if(menuLoaded && ((PlatformService.currentTimeMillis() - startTime) > 8000 || (PlatformService.currentTimeMillis() - startTime) > 1500 && Game.isSplashShown)) {
            GameManager.currentView = nextView;
            deallocate();
            return;
        }

        if ((PlatformService.currentTimeMillis() - startTime) > 8000 || (PlatformService.currentTimeMillis() - startTime) > 1500 && Game.isSplashShown) {
            advanceLoading();
        }

    }

    public final void advanceLoading() {
        // The first gated call only sets this flag, so loading starts one frame later.
        if (!firstLoadPassDone) {
            firstLoadPassDone = true;
            return;
        }
        try {

            // Misc values, remote config and managers load in this order, once; if one throws,
            // statsLoaded stays false and the next frame tries again.
            if(!statsLoaded){
                System.out.println("[SPLASH] loadStatsOnce ");
                LudoPlayer.loadMiscValues();
                RemoteConfigReader.loadAll();
                Game.initManagers();
                statsLoaded = true;
            }

            if (!splashWaitDone && (PlatformService.currentTimeMillis()-startTime) < minSplashDuration()) {
                return;
            }

            if(!menuLoaded){
                System.out.println("[SPLASH] load ");
                // currentViewId is set before the menu view is built.
                GameManager.currentViewId = 535;
                MusicManager.playMusic(1);
                nextView = new ViewCarromMenu();
                menuLoaded = true;
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            Thread t = GameGDX.instance.loadingThread;
            if(t != null) {
                if (t.getId() == Thread.currentThread().getId()) {
                    PlatformService.exitApp();
                }
            } else {
                PlatformService.exitApp();
            }
        }
    }

    public Bone logoBone;
    public float skeletonY;

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] textInputs) {

    }


    @Override
    public void deallocate() {
        // Turns list tracking on before releasing resources.
        ListsToDisposeLists.enabled = true;
        releaseResources();

        clearStatics();

        if (logo != null) logo.dispose();
        logo = null;

        if (splashSkeleton != null) splashSkeleton.deallocate();
        splashSkeleton = null;

        // InformationCenter is initialised here only if it hasn't been already.
        if(!Game.informationCenterInitialized){
            InformationCenter.init();
        }
    }


    public static void clearStatics() {

    }

    public boolean disposed;
    public GameView nextView;
    public boolean menuLoaded;

    @Override
    public void releaseResources() {
        // The guard makes this run once; it only sets the flag.
        if (disposed) return;
        disposed = true;

    }

    @Override
    public void paint(PolygonSpriteBatch g, float delta) {

        if (!paintLogged) {
            paintLogged = true;

            long x1 = PlatformService.currentTimeMillis() - GameGDX.lastTimestamp;
            GameGDX.lastTimestamp = PlatformService.currentTimeMillis();
            Debug.log("[BLCHECK] splash paint: " + x1);

            paintTotalTime = PlatformService.currentTimeMillis() - GameGDX.launchTime;
            Debug.log("[BLCHECK] splash paint TOTAL CONSUMED: " + paintTotalTime);
        }
        // Drawn only while both are present; the skeleton is updated inside paint, so its
        // animation advances only while it is drawn.
        if (logo != null && splashSkeleton != null) {
            Bitmap.drawBitmap(g, logo, GameManager.screenWidth / 2 - logo.getWidth() / 2, GameManager.screenHeight / 2 - logo.getHeight() / 2);
            splashSkeleton.update();
            SpineSkeleton.drawAtOrigin(g, splashSkeleton.skeleton);
        }
    }

    public boolean paintLogged, updateLogged;

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void swiped(int xDragAmount, int yDragAmount) {

    }
}
