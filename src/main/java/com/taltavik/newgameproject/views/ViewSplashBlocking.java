/*
 * Shows a centred background and a looping "idle" loading skeleton, then starts the game once a
 * delay has passed and remote config has reported in. The constructor registers this view as the
 * remote-config listener and builds the skeleton. Each update counts frames, and after the delay
 * it runs one-time manager setup as soon as onRemoteConfigStateChanged has set remoteConfigReady.
 * Once that setup is done, loadGame switches to view 535 and starts music a single time.
 * paintOverlay draws each frame, and deallocate frees the bitmap and skeleton.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener, AnimationEventListener {


    /**
     * Set by the remote-config callback on any state change, not only on success, so startup
     * cannot wait forever on a particular result.
     */
    public boolean remoteConfigReady;
    public final Bone hudBone;
    public float initialBoneRotation;

    /**
     * Counts update calls after the intro frames; setup is not attempted until it has reached 180.
     */
    public int loadTimer;
    public boolean loadStarted;
    public SpineSkeleton skeleton;
    public boolean splashDone = false;

    public boolean initDone;
    /**
     * Counts the first eight update calls; the eighth returns early, skipping that frame's loading
     * work and skeleton update.
     */
    public int introFrames;


    public Bitmap background;

    public ViewSplashBlocking() {
        super("ViewSplash");
        viewId = 516;

        CommonLootCrateBuilder.initialize() ;
        RareLootCrateBuilder.reset() ;

        initDone = false;
        // The listener is registered before any update runs, so a config state change during the
        // splash delay is already recorded in remoteConfigReady.
        RemoteConfigManager.setListener(this);
        SkeletonResources loadingResource = new SkeletonResources("Images/GUI/Carrom/loading", ScreenViewLoadingHelper.scaleFactor);
        skeleton = new SpineSkeleton(this, loadingResource);
        skeleton.setAnimationByNameLooping("idle", true);
        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        // Two updates run before the bone lookup below; initialBoneRotation is captured only here
        // and is not written again in this class.
        skeleton.update();
        skeleton.update();

        hudBone = skeleton.skeleton.b("hudBone");
        initialBoneRotation = hudBone.q();
        background = new Bitmap("Images/GUI/Carrom/bg.png");
        GameManager.camera.setZoom(1.0f);


    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void swiped(int x, int y) {
    }

    @Override
    public void scrolled(int x, int y) {
    }

    @Override
    public void keyPressed(int x, int y) {

    }

    @Override
    public void backKeyPressed() {
    }


    private void loadGame() {
        try {
            // loadStarted keeps the view change and music start to one run, even though update
            // calls this on every frame after initDone.
            if (!loadStarted) {
                System.out.println("[SPLASH] load ");
                Game.changeView(535);
                MusicManager.playMusic(1);
                loadStarted = true;
            }

        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            Thread gameThread = GameGDX.instance.loadingThread;
            if (gameThread != null) {
                if (gameThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.exitApp();
                }
            } else {
                PlatformService.exitApp();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float a) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawing is skipped once deallocate has nulled these fields, so a late paint after
        // teardown does nothing.
        if (background == null || skeleton == null) {
            return;
        }
        // Centres the bitmap: on a 1280 by 720 screen with a 1000 by 600 image it is drawn at
        // (140, 60).
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);

        skeleton.update();
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void update() {
        // Example: calls 1 to 7 advance loadTimer to 7, call 8 returns, and loadTimer reaches 180
        // on call 181, so setup is first tried on call 182.
        if (introFrames < 8) {
            introFrames++;
            if (introFrames == 8) {
                return;
            }
        }
        if (loadTimer < 180) {
            loadTimer += 1;
        } else {
            // If remote config has not reported yet, this check simply repeats on each later
            // frame, and initDone keeps the setup block to a single run.
            if (remoteConfigReady && !initDone) {
                LudoPlayer.loadMiscValues();
                RemoteConfigReader.loadMiscValues();




                Game.initManagers();
                //Config
                if (ExtensionManager.launchCount == 1 || Storage.getString("FORCE_CLEAR_STORAGE", "false").equals("true") || PlatformService.isDebugMode()) {
                    storageClearRequested = true;
                }

                if (PlatformService.isDebugMode()) {
                    try {
                        // Failures in the debug-only retry are printed and do not stop initDone
                        // being set.
                        AssetsBundleManager.retryFailedPreloads();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                initDone = true;
            }
        }


        // Runs on the same frame that setup completes, so the switch to the next view follows with
        // no extra frame.
        if (initDone) {
            loadGame();
        }

        skeleton.update();
    }

    @Override
    public void onMessageReceived(int i, String s) {

    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {
        // The dispose request is raised before the resources are released, and the fields are
        // nulled so paintOverlay and repeat calls find nothing to use.
        ListsToDisposeLists.disposeRequested = true;
        releaseResources();
        GameView.clearStaticState();
        if (background != null) background.dispose();
        background = null;
        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
        if (!Game.isPremiumUser) {
            InformationCenter.reset();
        }

    }

    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state) {
        // The state is forwarded to the game first, then the flag is set for update to pick up on
        // a later frame.
        Game.instance.onRemoteConfigStateChanged(state);
        remoteConfigReady = true;
    }


    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    public static boolean storageClearRequested;
}
