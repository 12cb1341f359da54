/*
 * Runs the title screen: a centred menu skeleton with a hit-testable "play_Box", plus fifteen
 * randomly placed star records. Each update advances the skeleton and its collision boxes, and
 * about two seconds after construction it initialises the managers once. On any launch but the
 * first it then switches straight to view 505. On the first launch the player must release over
 * "play_Box", which plays the one-shot "play" animation. Any animation completion sets level 0 and
 * switches to view 500, and an animation event on track 10 starts music track 1.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewTitle extends GameView implements AnimationEventListener {

    public Bitmap titleBackground;


    public static void clearStaticState() {

    }

    public SpineSkeleton titleSkeleton;

    public boolean disposed = false;
    public SpineSkeleton menuSkeleton;
    public Bitmap cloudTexture;
    public Bitmap shipTexture;
    public float starSpeed = 0.0f;
    public float starLimit = 180f;
    public ArrayList stars;
    public Bitmap bgTexture;
    public Bitmap buttonTexture;
    public Bitmap glowTexture;
    public Bitmap cornerTexture;
    public int maxAlpha = 255;
    public Bitmap titleLogo;
    public Thread loadThread;

    public CollisionSpine buttonCollision;

    /**
     * Taken from the shared asset cacher when the view is built, so it reflects whatever font the
     * cacher holds at that moment.
     */
    public GameFont font = GuiViewAssetCacher.gameFont;
    public String pressOkText = "Press Ok to continue".toUpperCase();
    public float blinkInterval = 2.0f;
    public int enterKeyCode = PlatformService.stringToId("enter");
    public int idleKeyCode = PlatformService.stringToId("idle") ;
    public int menuY = 160;
    public int menuIndex = 0;

    public int frameCount;
    public boolean transitionStarted;

    public long startTime;

    public boolean loadRequested;
    public boolean levelLoadRequested;

    /**
     * Created empty in the constructor and never filled within this class.
     */
    public final ArrayList sparkles;



    public ViewTitle() {

        Debug.log("hey5");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.initialize() ;
        RareLootCrateBuilder.reset() ;

        loadRequested = false;
        viewId = 540;
        loadAssets();
        levelLoadRequested = false;

        GameManager.camera.setZoom(1.0f);
        Debug.log("hey7");

        stars = new ArrayList();
        // Fifteen star records are created up front; each one picks its own random placement and
        // values in the Stars constructor.
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }

        sparkles = new ArrayList();

        // Places the platform indicator at the horizontal centre and 60% of screen height, for
        // example (640, 432) on a 1280 by 720 screen.
        PlatformService.setIndicatorPosition(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));



        // Recorded last in the constructor, so the two-second wait in update counts from the end
        // of asset loading.
        startTime  = PlatformService.currentTimeMillis();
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
        // Only a release over "play_Box" reacts, and the "play" animation is started without
        // looping so that its completion callback fires.
        if (buttonCollision.getCollidingBoxName(x, y).equals("play_Box")) {
            menuSkeleton.setAnimationByNameLooping("play", false);
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void swiped(int i, int i2) {

    }

    @Override
    public void scrolled(int i, int i2) {

    }

    @Override
    public void keyPressed(int i, int i2) {

    }

    @Override
    public void backKeyPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float a) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, menuSkeleton.skeleton);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gl) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void update() {

        // This runs every frame before the transition check, so it applies even after a transition
        // has started.
        if (GameManager.launchCount != 1)
            menuSkeleton.skeleton.b("play").s(1000f, 1000f);//hide play button
        menuSkeleton.update();
        buttonCollision.update();

        // The skeleton and collisions above keep updating after a transition starts; only the
        // loading logic below stops.
        if (transitionStarted)
            return;

        // The eighth update returns before the load check; later frames continue as normal.
        if (++frameCount == 8)
            return;

        // The load check runs only on even frames, for example 10, 12 and 14, once more than 2000
        // ms have passed since construction.
        if (frameCount % 2 == 0) {
            if (!loadRequested && PlatformService.currentTimeMillis() - startTime > 2000) {


                if (!loadRequested) {
                    Game.initManagers();
                    loadRequested = true;
                }

                // Because loadRequested becomes true in this same block, the switch to view 505 is
                // tried only on the frame when the managers are first set up.
                if (!levelLoadRequested && GameManager.launchCount != 1) {
                    Game.changeView(505);

                }
            }
        }
    }

    public void loadAssets() {
        // The skeleton is centred on screen, and the collision helper is built from that same
        // skeleton so its boxes match what paint draws.
        menuSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Carrom/title_skeleton", 1f));
        menuSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        buttonCollision = new CollisionSpine(menuSkeleton.skeleton);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {
        // Only events on track index 10 start music; all other tracks are ignored here.
        if (trackIndex == 10) {
            MusicManager.selectTrack(1);
            MusicManager.playMusic();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Reacts to a completion on any track, resetting the level to 0 before the view switch.
        LevelInfo.setCurrentLevel(0);
        Game.changeView(500);
    }

    @Override
    public void deallocate() {
        // Music is stopped only when the player profile has it enabled.
        if (PlayerProfile.isMusicEnabled())
            MusicManager.stopMusic();

        releaseResources();
        // The unqualified call resolves to this class's own static clearStaticState, which has an
        // empty body.
        clearStaticState();
        ListsToDisposeLists.disposeRequested = true;
    }

    @Override
    public void releaseResources() {
        // Each resource below is disposed only if it is non-null and is then nulled, so a second
        // call finds nothing left to dispose.
        if (disposed)
            return;

        disposed = true;

        if (stars != null) stars.clear();
        stars = null;

        loadThread = null;

        if (bgTexture != null)
            bgTexture.dispose();
        bgTexture = null;

        if (cloudTexture != null)
            cloudTexture.dispose();
        cloudTexture = null;
        if (shipTexture != null)
            shipTexture.dispose();
        shipTexture = null;
        if (buttonTexture != null)
            buttonTexture.dispose();
        buttonTexture = null;
        if (glowTexture != null)
            glowTexture.dispose();
        glowTexture = null;
        if (cornerTexture != null)
            cornerTexture.dispose();
        cornerTexture = null;
        if (titleBackground != null)
            titleBackground.dispose();
        titleBackground = null;
        if (titleLogo != null)
            titleLogo.dispose();
        titleLogo = null;
        if (titleSkeleton != null)
            titleSkeleton.dispose();
        titleSkeleton = null;
        if (menuSkeleton != null)
            menuSkeleton.dispose();
        menuSkeleton = null;
        disposed = false;
    }

    @Override
    public void onMessageReceived(int i, String s) {
    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {
    }

    @Override
    public void onAdDownloaded(String s) {
    }

    @Override
    public void onAdDownloadFailed(String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Holds the data for one star; its values are set entirely at construction and are not changed
     * anywhere in this class.
     */
    public class Stars {

        public Point position;
        public float scale;
        public float speed, brightness;
        public float alpha = 255;


        public Stars() {
            speed = 2.0f;
            scale = PlatformService.randomFloatInRange(0.2f, 1);

            // x is a random int across the full screen width, and y is a random float in the top
            // 60% of the screen height.
            position = new Point(PlatformService.randomIntInRange(0, GameManager.screenWidth), PlatformService.randomFloatInRange(0f, GameManager.screenHeight * 0.6f));

            // Replaces the 2.0 set above with a random value from 3 to 6.
            speed = PlatformService.randomIntInRange(3, 6);
            brightness = PlatformService.randomIntInRange(0, 255);
            // A star whose random brightness is above 100 starts at alpha 0; any other star keeps
            // the default alpha of 255.
            if (brightness > 100) {
                alpha = 0;
            }
        }


    }

}
