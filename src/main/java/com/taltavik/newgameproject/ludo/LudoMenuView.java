/*
 * Runs the Ludo menu as a view that shows at most one screen at a time over a Spine menu skeleton.
 * Its constructor shows a loading screen whose task builds the skeleton, its collision boxes, the
 * settings screens and the pack offer. Leaving that loading screen triggers onMenuShown, which
 * acts on the static replay and recovery values that other code sets before the menu opens.
 * Update, paint and input go to the open screen first; the skeleton, the pack offer and the box
 * taps are used only once loading has filled menuSkeleton. CoinEffect moves coin icons toward the
 * skeleton's "coins" bone.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenBoardSkinSelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPvp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingSnakeAndLadder;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenRecoveryReward;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

/**
 * The Ludo / Snakes and Ladders menu (view 508). It opens on a loading screen, then (first launch) the online Ludo
 * setup; its buttons open the Ludo and Snakes and Ladders setups, the theme shop and the lucky wheel, and the
 * 10-Rs pack offer sits on it. Coming back from a match it replays a queued match or offers the coins to recover.
 * The menu skeleton has the boxes "ludo_box", "snl_box", "theme_box" and "wheel_box" and the bone "coins".
 */
public class LudoMenuView extends GameView implements AnimationEventListener {

    /**
     * Starts empty, so it holds no coin amounts until other code assigns an array.
     */
    public static int[] coinsToGiveOnMenuIapPurchase = new int[0];
    public static boolean themeEventEnabled;
    public static long themeEventEndTime;
    /**
     * Static, so code outside the view can spawn coins; it is replaced on each load and set to
     * null by deallocate, which is why paintOverlay checks it.
     */
    public static CoinEffect coinEffect;

    /**
     * These three are static so they can be set before any menu instance exists; onMenuShown reads
     * them and clears them once used.
     */
    public static boolean replayQueued;
    public static String recoverySource;
    public static int recoverableCoins;

    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public Screen currentScreen;
    public Screen firstLaunchScreen;
    public ScreenGameSettingPvp pvpSettingsScreen;
    public ScreenGameSettingSnakeAndLadder snakesAndLadderSettingsScreen;
    public ScreenBoardSkinSelect boardSkinScreen;
    public ScreenLuckyWheel luckyWheelScreen;
    public ScreenRecoveryReward recoveryScreen;
    public Rs10Pack rs10Pack;

    public LudoMenuView() {
        super("ViewLudoMenu");
        viewId = 508;
        // The loading helper gets a task that calls load(); currentScreen is still null here, so
        // setCurrentScreen does not call onMenuShown.
        setCurrentScreen(new ScreenViewLoadingHelper(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, this), false);
    }

    /** The menu's resources and screens; runs on the loading screen's thread. */
    public void load() {
        RemoteConfigReader.loadMiscValues();
        // The scale comes from configMap as a string, so "menuScale" must hold a number; a missing
        // or non-numeric value makes Float.parseFloat throw.
        menuSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/ludoMenu_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("menuScale"))));
        menuSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // The skeleton is centred and updated once before the collision boxes and the coin bone
        // are taken from it.
        menuSkeleton.update();
        menuCollision = new CollisionSpine(menuSkeleton.skeleton);
        coinEffect = new CoinEffect(menuSkeleton.skeleton.findBone("coins"));
        pvpSettingsScreen = new ScreenGameSettingPvp(445, this);
        snakesAndLadderSettingsScreen = new ScreenGameSettingSnakeAndLadder(446, this);
        boardSkinScreen = new ScreenBoardSkinSelect(447, this);
        luckyWheelScreen = new ScreenLuckyWheel(448, this);
        recoveryScreen = new ScreenRecoveryReward(452, this);
        rs10Pack = new Rs10Pack();
        firstLaunchScreen = pvpSettingsScreen;
    }

    /** The next time the menu opens it starts the last match (online) again. */
    public static void queueReplay() {
        replayQueued = true;
    }

    /** The next time the menu opens it offers these coins back (rewarded video), for the named screen. */
    public static void setRecoverableCoins(String source, int coins) {
        recoverySource = source;
        recoverableCoins = coins;
    }

    public static boolean isThemeEventRunning() {
        // Both conditions must hold: if the end time is already past, this returns false even when
        // the event is enabled.
        return themeEventEnabled && System.currentTimeMillis() < themeEventEndTime;
    }

    /** Called once loading is done: a queued replay starts the match, pending coins open the recovery popup. */
    public void onMenuShown() {
        if (replayQueued) {
            // The flag is cleared before the view changes, so the replay starts only once. A
            // queued replay takes priority and leaves any recoverable coins for a later opening.
            replayQueued = false;
            // The game mode picks the view: 533 in snakes-and-ladders mode, otherwise 500.
            Game.changeView(GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder ? 533 : 500);
        } else if (recoverableCoins > 0) {
            recoveryScreen.setReward(recoverableCoins, recoverySource);
            // The count is cleared before the popup opens, so the same coins are not offered again
            // on a later opening.
            recoverableCoins = 0;
            setCurrentScreen(recoveryScreen, false);
        }
    }

    @Override
    public void setCurrentScreen(Screen screen, boolean flag) {
        // This is read before the swap, because afterwards currentScreen is already the new
        // screen. When onMenuShown opens the recovery screen, the old screen is no longer the
        // loading helper, so this does not recurse. The flag parameter is not used.
        boolean wasLoading = currentScreen instanceof ScreenViewLoadingHelper;
        if (currentScreen != null)
            currentScreen.onExit();
        currentScreen = screen;
        if (screen != null)
            screen.onEnter();
        if (wasLoading)
            onMenuShown();
    }

    @Override
    public void update() {
        // The screen updates before the null check, so the loading screen keeps running while
        // menuSkeleton is still null.
        if (currentScreen != null)
            currentScreen.update();
        if (menuSkeleton == null)
            return;
        menuSkeleton.update();
        menuCollision.update();
        rs10Pack.update();
        coinEffect.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float alpha) {
        if (menuSkeleton != null)
            SpineSkeleton.drawAtOrigin(batch, menuSkeleton.skeleton);
        if (currentScreen != null)
            currentScreen.paint(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        // The pack offer draws only when no screen is open. The coin effect draws last, on top of
        // both.
        if (menuSkeleton != null && currentScreen == null)
            rs10Pack.render(batch);
        if (currentScreen != null)
            currentScreen.paintOverlay(batch);
        if (coinEffect != null)
            coinEffect.paint(batch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (currentScreen != null)
            currentScreen.pointerPressed(pointerId, x, y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (currentScreen != null)
            currentScreen.pointerDragged(pointerId, x, y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // An open screen takes every release, so the menu boxes and the pack cannot be tapped
        // behind it.
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointerId, x, y);
            return;
        }
        if (menuSkeleton == null)
            return;
        // The pack offer gets the touch before the boxes; if it handles the touch, no box is
        // checked.
        if (rs10Pack.handleTouch(x, y))
            return;
        // A release outside every box does nothing and plays no click. A box with any other name
        // plays the click but opens no screen.
        String box = menuCollision.getCollidingBoxName(x, y);
        if (box == null)
            return;
        Game.playClickSound();
        if (box.equals("ludo_box"))
            setCurrentScreen(pvpSettingsScreen, false);
        else if (box.equals("snl_box"))
            setCurrentScreen(snakesAndLadderSettingsScreen, false);
        else if (box.equals("theme_box"))
            setCurrentScreen(boardSkinScreen, false);
        else if (box.equals("wheel_box"))
            setCurrentScreen(luckyWheelScreen, false);
    }

    @Override
    public void backKeyPressed() {
        // Back goes to the open screen, which decides how to close; with no screen open the view
        // changes to 535.
        if (currentScreen != null)
            currentScreen.onBackPressed();
        else
            Game.changeView(535);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
        if (currentScreen != null)
            currentScreen.onExit();
        currentScreen = null;
        // coinEffect is static, so it is cleared here; the other fields stay on this instance.
        coinEffect = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }

    /**
     * Coins won on the menu: each flies from where it appears to the menu's coin counter.
     */
    public static class CoinEffect {
        public static final float SPEED = 0.05f;
        public final Bone target;
        public final ArrayList coins = new ArrayList();

        public CoinEffect(Bone target) {
            this.target = target;
        }

        public void spawnCoin(float x, float y) {
            coins.add(new float[]{x, y});
        }

        public void update() {
            // The loop runs backwards so that removing a coin does not skip the next one.
            for (int i = coins.size() - 1; i >= 0; i--) {
                float[] coin = (float[]) coins.get(i);
                // The bone's world position is read every frame, so coins follow the counter if it
                // moves.
                coin[0] = Utility.lerp(coin[0], target.getWorldX(), SPEED);
                coin[1] = Utility.lerp(coin[1], target.getWorldY(), SPEED);
                // A coin is removed once it is within 10 pixels of the target on both axes; for
                // example, a coin at (105, 100) with the target at (100, 100) is removed.
                if (Math.abs(coin[0] - target.getWorldX()) < 10 && Math.abs(coin[1] - target.getWorldY()) < 10)
                    coins.remove(i);
            }
        }

        public void paint(PolygonSpriteBatch batch) {
            for (int i = 0; i < coins.size(); i++) {
                float[] coin = (float[]) coins.get(i);
                // Half the icon's width and height are subtracted, so the icon is drawn centred on
                // the coin's position.
                Bitmap.drawBitmap(batch, BitmapCacher.rcIcon, coin[0] - BitmapCacher.rcIcon.getWidth() / 2f,
                        coin[1] - BitmapCacher.rcIcon.getHeight() / 2f);
            }
        }
    }
}
