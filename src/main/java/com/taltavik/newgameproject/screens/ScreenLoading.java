/*
 * Runs the game's asset and gameplay setup behind a loading screen, then hands control to the
 * decoration-animation screen. The first update starts the platform loading thread and returns.
 * The next update runs the whole load sequence, calling updateLoadProgress at fixed percentages to
 * raise the static loadProgress target, which is measured in pixels of barWidth. paintOverlay
 * eases displayedProgress toward that target each frame at lerpSpeed and draws the cropped bar,
 * while paint caps the target at barWidth. Once the displayed bar is within two pixels of full,
 * update logs a level-start analytics event and switches screens. initialize must run before
 * update or paint, because barWidth and the bitmaps come from it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenLoading extends Screen {

    /**
     * Loading-screen art created in initialize and disposed in releaseResources; the width of
     * loadingBarFrame becomes barWidth.
     */
    public Bitmap loadingFrameFill, loadingBarFrame, leftCornerFill, background;
    public float aspectScale;
    public GameFont font;
    /**
     * Interpolation factor that paintOverlay passes to Utility.lerp when easing displayedProgress
     * toward loadProgress. The load sequence drops it to 0.001 for the slow stretch and raises it
     * to 0.1, or 1, at the end.
     */
    public float lerpSpeed = 0.01f;
    public TipMessage primaryTip;
    public TipMessage secondaryTip;

    /**
     * Bar fill currently drawn, in pixels. It trails loadProgress, and update switches screens
     * once it passes barWidth - 2.
     */
    public float displayedProgress;
    public boolean ready;
    public Bitmap lbPlane;
    public float progressStep, frameFillRatio;
    public int barWidth;
    public Point barPosition;
    public Point tipPosition;


    /**
     * Set by the first update so that later updates go on to the load sequence instead of starting
     * the thread again.
     */
    public boolean loadThreadStarted;
    /**
     * Set only at the end of a load sequence that completes; while it is false, each update after
     * the first runs the whole sequence.
     */
    public boolean loadingComplete;


    public boolean disposing = false;

    /**
     * Static and shared by every instance; it is stamped when the load sequence begins.
     */
    public static long loadStartTime;
    /**
     * Target fill in pixels of barWidth, not a percentage. updateLoadProgress only raises it,
     * initialize resets it to 0, and paint caps it at barWidth.
     */
    public static float loadProgress;
    public Bitmap progressBar;
    public SpineSkeleton skeleton;
    /**
     * Assigned together with versusMode by setOpponent and drawn at aiNameBone in versus mode.
     */
    public static String opponentName = "";
    public String pendingName;
    public static int opponentId = -1;
    /**
     * Looked up only in versus mode and read only in versus mode, so they stay null otherwise.
     */
    public Bone playerNameBone, aiNameBone;
    /**
     * The enter animation plays once from the constructor, and onAnimationComplete then switches
     * to the looping idle animation.
     */
    public static final int enterAnimId = PlatformService.stringToId("enter_loading"), idleAnimId = PlatformService.stringToId("idle_loading");
    public static boolean versusMode;
    /**
     * True between onEnter and onExit.
     */
    public static boolean screenActive;
    public ButtonSelector buttonSelector;


    @Override
    public void pause() {
    }


    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        try {
            // The first call only starts the loading thread and returns, so the load sequence
            // begins on the next update.
            if (!loadThreadStarted) {
                Debug.log("loading screen startLoadingThread");

                PlatformService.startLoadingThread();
                loadThreadStarted = true;
                return;
            }

            // The sequence runs to the end within one update call. Each updateLoadProgress only
            // moves the target that paintOverlay eases toward.
            if (!loadingComplete) {

                MetaLoopJsonInfo.load();
                LevelInfo.loadLevels();


                GameManager.camera.setOffset(0);

                Debug.log("Creating Atlas");
                ScreenLoading.loadStartTime = PlatformService.currentTimeMillis();

                // Any existing atlas is disposed before this sequence creates new bitmaps.
                if (Bitmap.hasAtlas()) {
                    Bitmap.disposeAtlas();
                }

                lightningBoltPool.createPool();


                // The packing mode set here stays in effect for the loads that follow, until the
                // next setPacking call.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                updateLoadProgress(0);

                ConfettiGenerator.getInstance().initialize(false);

                Debug.log("Init Controller");
                ControllerManager.initialize(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.log("Loading loadConfigFiles");
                PlayerSupplies.loadConfigFiles();
                ViewGameplay.loadGameConfig(1, 1, 0);

                ViewGameplay.loadAdditionalConfig();

                updateLoadProgress(10);
                Debug.log("Loading loadGeneralBitmaps");
                BitmapCacher.loadGameplayAssets();

                Debug.log("Loading loadViewGamePlayScreens");

                Bitmap.setPacking(Bitmap.Packing.NONE);
                HUDManager.loadResources();

                // Builds the overlay screens, including decorationAnimScreen, which the end of
                // update switches to.
                createGameplayScreens();
                updateLoadProgress(15);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.log("Loading initObjectPools");

                Debug.log("Loading initVFXPool");
                VFX.initVFXPool();
                VFXTrail.initVFXPool();
                SpriteVFX.initVFXPool();
                SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/sideConfetti/1"));
                SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/confetti/2"));
                updateLoadProgress(20);
                Debug.log("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();
                BitmapCacher.loadFireVfx();

                Debug.log("Loading initFireVFXPool");

                Debug.log("loading Sounds");
                SoundManager.loadCarromAndLudoSounds();
                updateLoadProgress(23);

                SoundManager.loadCharacterSounds();
                SoundManager.loadMinimalSounds();
                SoundManager.loadGameplaySounds();
                SoundManager.loadCommentarySounds();

                updateLoadProgress(25);
                ViewGameplay.loadAssets();

                BurstingConfettiGenerator.getInstance().initialize(false);

                Debug.log("Loading initializePolygonMap");

                PlayerInventory.init();
                PlayerProfile.init();

                updateLoadProgress(30);

                // Slow the bar down while the heavy loading runs
                Bitmap.setPacking(Bitmap.Packing.HUD);
                lerpSpeed = 0.001f;
                updateLoadProgress(80);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                // Score, game, gameplay and HUD setup run only after every asset, inventory and
                // profile above has loaded.
                ScoreManager.initialize();
                Game.initialize();
                ViewGameplay.initGameplay();
                ScoreManager.resetScore();
                HUDManager.initialize();

                updateLoadProgress(95);
                lerpSpeed = 0.01f;

                // Each player gets supplies and then inventory applied before finalizeSetup runs.
                GameObject player;
                Iterator i = ViewGameplay.playerManager.getPlayers().iterator();
                while (i.hasNext()) {
                    player = (GameObject) i.next();
                    PlayerSupplies.applyToPlayer(player);
                    PlayerInventory.applyToPlayer(player);
                }
                ViewGameplay.finalizeSetup();

                updateLoadProgress(100);
                // Camera control is active only when gameplay camera settings were loaded.
                CameraController.setActive(ViewGameplay.cameraSettings != null);
                ControllerManager.attachPlayer(ViewGameplay.playerManager.getMainPlayer(), ViewGameplay.playerManager.getControllerId(ViewGameplay.playerManager.getMainPlayer()));


                Debug.log("Loading ScoreManager");


                try {
                    // A failed wallet refresh is only printed, so loading still completes.
                    OfflineLevelWallet.refresh(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pending offline wallet changes are applied only when there is no internet
                // connection.
                if (!com.taltavik.riextensions.utilities.Utility.isInternetConnected()) OfflineLevelWallet.applyPending();

                Bitmap.setPacking(Bitmap.Packing.NONE);


                InputToGameMapper.setEnabled(false);
                // At 105 percent, loadProgress becomes 1.05 × barWidth, which is past the bar;
                // paint caps it. With barWidth 400, the target becomes 420 and is capped to 400,
                // above the 398 switch threshold.
                updateLoadProgress(105);


                ParticleEffect.loadResources();
                // Faster easing for the final stretch to full.
                lerpSpeed = 0.1f;

                // Snap the bar if it is already close to the target
                if(Math.abs(displayedProgress - loadProgress) < 5){
                    lerpSpeed = 1;
                }

                // Set before leaving the loading thread, so later updates skip the sequence and
                // only check the bar.
                loadingComplete = true;

                if (GameGDX.isControllerMode) {
                    ControllerManager.onControllerReady();
                }

                PlatformService.exitLoadingThread();
            }

        } catch (Exception e) {
            // On a failure, the loading thread is exited when this code runs on that thread or
            // when no loading thread is recorded. loadingComplete stays false, and the return
            // skips the screen-switch check for this call.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            if(GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId())
                    PlatformService.exitLoadingThread();
            }else PlatformService.exitLoadingThread();
            e.printStackTrace();
            return;
        }


        // The two-pixel margin lets the switch happen while the eased fill is still closing in on
        // the capped target. With barWidth 400, the switch happens once displayedProgress passes
        // 398.
        if (displayedProgress > barWidth - 2) {

            Bitmap.setPacking(Bitmap.Packing.NONE);
            logLevelStartAnalytics();

            ViewGameplay.setActiveScreen(ViewGameplay.decorationAnimScreen);

        }



    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int id, int params, String[] values) {

    }


    /**
     * Sends Level_Start with lives fixed to NA, the current currency, the current level number and
     * the unlocked level. Any exception while gathering these is logged and swallowed, so update
     * still switches screens.
     */
    public final void logLevelStartAnalytics() {

        try {
            DictionaryKeyValue keyvalue = new DictionaryKeyValue();
            keyvalue.put("lives", "" + "NA");
            keyvalue.put("currency", "" + ScoreManager.getCurrency());
            keyvalue.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            keyvalue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEventDefault("Level_Start", keyvalue, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }

    }

    /**
     * Creates the gameplay overlay screens on this screen's view, each with its own fixed id, and
     * stores them in ViewGameplay's static fields, replacing any earlier ones.
     */
    public final void createGameplayScreens() {
        ViewGameplay.pauseScreen = new ScreenPause(401, this.gameView);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, this.gameView);
        ViewGameplay.gameOverScreen = new ScreenGameOver(405, this.gameView);
        ViewGameplay.fadeOutScreen = new ScreenFadeOut(410, this.gameView);
        ViewGameplay.bossFightScreen = new ScreenBossFight(413, this.gameView);
        ViewGameplay.resetScreen = new ScreenReset(406, this.gameView);
        ViewGameplay.decorationAnimScreen = new ScreenDecorationAnim(423, this.gameView);

    }

    /**
     * Converts a percentage into pixels of barWidth, so barWidth must already be set by
     * initialize. Example: with barWidth 400, percent 25 gives loadProgress 100; a later call with
     * 20 computes 100 * 100 / 400 = 25, which is above 20, and returns without changing anything.
     */
    public void updateLoadProgress(int percent) {
        if (!Game.isRated) {
            Debug.log("Loading Thread " + Thread.currentThread().getName() + " percent " + percent);
        }


        // Progress never moves backwards
        if (loadProgress * 100 / barWidth > percent) return;
        loadProgress = percent * 1f / 100 * barWidth;


    }

    @Override
    public void releaseResources() {
        // The disposing flag turns a re-entrant call into a no-op. It is cleared at the end, and
        // because every field is nulled, a later call finds nothing left to dispose.
        if(disposing)    return;
        disposing = true;

        if (tipPosition != null) {
            tipPosition.releaseResources();
        }
        tipPosition = null;

        if (barPosition != null) {
            barPosition.releaseResources();
        }
        barPosition = null;

        if (loadingFrameFill != null) {
            loadingFrameFill.dispose();
        }
        loadingFrameFill = null;

        if (loadingBarFrame != null) {
            loadingBarFrame.dispose();
        }
        loadingBarFrame = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (lbPlane != null) {
            lbPlane.dispose();
        }
        lbPlane = null;

        if (leftCornerFill != null) {
            leftCornerFill.dispose();
        }
        leftCornerFill = null;

        if (progressBar != null) {
            progressBar.dispose();
        }
        progressBar = null;


        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (primaryTip != null) {
            primaryTip.releaseResources();
        }
        primaryTip = null;

        if (secondaryTip != null) {
            secondaryTip.releaseResources();
        }
        secondaryTip = null;


        if (buttonSelector != null) {
            buttonSelector.release();
        }
        buttonSelector = null;

        disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Chooses the versus or standard Spine skeleton from the static versusMode at construction
     * time and starts the one-shot enter animation.
     */
    public ScreenLoading(int id, GameView view) {
        super(id, view, "screenLoading");

        // Height-to-width ratio. A 1080-wide, 2400-tall screen gives about 2.22, which becomes
        // about 1.26; a 2400-wide, 1080-tall screen gives 0.45, so the scale becomes 1.
        aspectScale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();

        // Stretch the background vertically on very tall screens
        if (aspectScale > 1.78f) {
            aspectScale = aspectScale / 1.77f;
        } else aspectScale = 1;

        if (isVersusMode()) {
            SkeletonResources sr = new SkeletonResources("Images/GUI/LoadingScreen/vs", 0.7f);
            skeleton = new SpineSkeleton(this, sr);
            playerNameBone = skeleton.skeleton.findBone("playerName");
            aiNameBone = skeleton.skeleton.findBone("AIName");

        } else {
            SkeletonResources sr = new SkeletonResources("Images/GUI/LoadingScreen", 0.72f);
            skeleton = new SpineSkeleton(this, sr);
        }
        skeleton.setAnimationLooping(enterAnimId, false);

    }


    public static void prepareLoading() {

    }

    @Override
    public void initialize() {
        // The loading-screen bitmaps are created with packing off.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {

            ready = false;
            background = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingFrameFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            lbPlane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            progressBar = new Bitmap("Images/GUI/LoadingScreen/bar.png");


        } catch (Exception e) {
            e.printStackTrace();
        }
        barPosition = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // The tip anchor sits at the frame's left edge plus six widths of the fill image, at 80
        // percent of screen height.
        tipPosition = new Point((barPosition.x - (loadingBarFrame.getWidth() / 2f)) + loadingFrameFill.getWidth() * 6, GameManager.screenHeight * 0.8f);


        // From here on, progress is measured in pixels of the frame width.
        barWidth = loadingBarFrame.getWidth();
        loadProgress = 0;

        progressStep = barWidth * 0.0005f;


    }

    public void onReset() {

    }

    @Override
    public void pointerMoved(int w, int h) {

    }

    /**
     * Only caps loadProgress at barWidth; everything visible is drawn in paintOverlay.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        loadProgress = (loadProgress > barWidth) ? barWidth : loadProgress;
    }


    /**
     * Chains the idle loop after the one-shot enter animation; other animation ids are ignored.
     */
    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == enterAnimId) {
            skeleton.setAnimationLooping(idleAnimId, true);
        }

    }


    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        // The background is centred on screen and passes aspectScale as its last scale argument.
        Bitmap.drawTransformed(polygonSpriteBatch, background, GameManager.screenWidth / 2f - background.getWidth() / 2f, GameManager.screenHeight / 2f - background.getHeight() / 2f, background.getWidth() / 2f, background.getHeight() / 2f, 0f, 1, aspectScale);

        // Easing happens per frame here, so how fast the bar fills depends on both frame rate and
        // lerpSpeed.
        displayedProgress = Utility.lerp(displayedProgress, loadProgress, lerpSpeed);
        frameFillRatio = displayedProgress / loadingFrameFill.getWidth();

        // Fraction of the bar to show; the bar bitmap is drawn cropped to that fraction of its
        // width. For example, displayedProgress 200 with barWidth 400 shows the left half.
        float progress = displayedProgress / barWidth;
        Bitmap.drawRegion(polygonSpriteBatch, progressBar, GameManager.screenWidth / 2 - progressBar.getWidth() / 2, GameManager.screenHeight * 0.9f - progressBar.getHeight() / 2, 0, 0, progress * progressBar.getWidth(),
                progressBar.getHeight(), 255, 255, 255, 255, progressBar.getWidth() / 2, progressBar.getHeight() / 2, 0f, 1, 1);

        // The skeleton is placed at screen centre and advanced each frame here, not in update.
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        // Versus mode draws the player label and the opponent name at values read from the two
        // name bones.
        if (isVersusMode()) {
            Game.largeFont.drawString(polygonSpriteBatch, "YOU", playerNameBone.n(), playerNameBone.o(), playerNameBone.h());
            Game.largeFont.drawString(polygonSpriteBatch, "" + opponentName, aiNameBone.n(), aiNameBone.o(), aiNameBone.h());
        }


        // The level-number overlay is drawn only with debug enabled, and a lookup failure is only
        // printed.
        if (!Debug.enabled) {
            return;
        }
        try {
            Bitmap.drawString(polygonSpriteBatch, "" + LevelInfo.getCurrentLevel().getLevelNumber(), 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnter() {
        // Music stops on entry, and any pending name is cleared.
        MusicManager.stopMusic();
        screenActive = true;
        pendingName = null;
    }

    @Override
    public void onExit() {
        // The art fields are null after exit until initialize runs again.
        releaseResources();

        screenActive = false;
    }

    public void onSwitched(int id) {

    }

    public void onViewChanged(int id) {

    }

    public static boolean isVersusMode() {
        return versusMode;
    }

    /**
     * Turns on versus mode for loading screens constructed after this call, because the
     * constructor reads versusMode.
     */
    public static void setOpponent(String name, int profileId) {
        ScreenLoading.opponentName = name;
        ScreenLoading.versusMode = true;
        opponentId = profileId;
    }

    public static int getOpponentId() {
        return opponentId;
    }
}
