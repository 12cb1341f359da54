/*
 * Sets the engine up in create, then drives it from render. Each frame runs the extensions and the
 * game update, paints sprites, then 3D models, then the GUI, and last runs the runnables that
 * other threads posted. GameManager gets no input from here until it calls onGameLaunched. Static
 * fields such as instance, inBackground and the runnable queue are shared with the device helper,
 * IAP and platform code, which reach this class without a reference to it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameClient;
import com.taltavik.newgameproject.player.PlayerManager;

/**
 * The libGDX application: builds the batches and the skeleton renderer, starts the engine
 * (Storage, screen metrics, extensions, GameManager, Game) and drives it every frame. It is also
 * the input processor: touches and mouse buttons go to GameManager in game coordinates (y down),
 * keys as engine key codes (Escape and Back are the engine's back key 131).
 */
public class GameGDX implements ApplicationListener, InputProcessor {
    /**
     * Set in create; restoreAfterAd reinstalls it as the input processor.
     */
    public static GameGDX instance;
    public static long launchTime;
    public static long lastTimestamp;
    public static long lastStartTime;
    /**
     * Seconds summed from frame deltas in render.
     */
    public static volatile float elapsedTime;
    public static int initCount;
    public static int bottomOffset;
    public static boolean isControllerMode;
    public static PlayerManager playerManager = new PlayerManager();
    /**
     * Any controller button hands the controller to GameManager. Returning false lets other
     * controller listeners still see the press.
     */
    public static ControllerAdapter defaultControllerListener = new ControllerAdapter() {
        @Override
        public boolean buttonDown(Controller controller, int buttonIndex) {
            GameManager.instance.onControllerEvent(controller);
            return false;
        }
    };

    /**
     * Set by pause and cleared by resume and by restoreAfterAd.
     */
    private static boolean inBackground;
    /**
     * Guarded by its own monitor because postRunnable may be called from worker threads, such as
     * the IAP purchase thread.
     */
    private static final Array<Runnable> runnables = new Array<>();

    public PolygonSpriteBatch batch;
    public ModelBatch modelBatch;
    public SkeletonRenderer skeletonRenderer;
    public DeviceHelper deviceHelper = new DeviceHelper();
    public Thread loadingThread;
    /**
     * Reused by every toGame call, so a converted point is overwritten by the next conversion and
     * must be read first.
     */
    private final Vector2 touch = new Vector2();

    /** What the game asks of the device beyond libGDX. */
    public static class DeviceHelper {
        /**
         * Uses the platform's figure off desktop. Otherwise it uses the JVM's physical memory
         * size, or the maximum heap as a last resort. For example, 8589934592 bytes / 1073741824
         * gives 8.0.
         */
        public float getDeviceRamGb() {
            if (PlatformService.platformUtilities != null && !PlatformService.isDesktop())
                return PlatformService.platformUtilities.getTotalMemoryInGB();
            java.lang.management.OperatingSystemMXBean os = java.lang.management.ManagementFactory.getOperatingSystemMXBean();
            if (os instanceof com.sun.management.OperatingSystemMXBean)
                return ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize() / (1024f * 1024f * 1024f);
            return Runtime.getRuntime().maxMemory() / (1024f * 1024f * 1024f);
        }

        /** An ad's activity took input and the frame loop's state: hand input back to the game. */
        public void restoreAfterAd() {
            inBackground = false;
            Gdx.input.setInputProcessor(instance);
        }
    }

    @Override
    public void create() {
        instance = this;
        launchTime = lastTimestamp = System.currentTimeMillis();
        batch = new PolygonSpriteBatch();
        modelBatch = new ModelBatch();
        skeletonRenderer = new SkeletonRenderer();
        Storage.init();
        ExtensionGDX.clientInterface = new GameClient();
        ExtensionGDX.initialize();
        // The extensions' first server request names the asset bundles and waits for their state.
        AssetsBundleManager.loadState();
        new GameManager();
        // Runs before onLaunch so that GameManager.screenWidth and GameManager.screenHeight
        // already hold the viewport size when the game starts.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        GameManager.instance.onLaunch();
    }

    /** Called by GameManager.onLaunch once the game has started: from now on input reaches it. */
    public void onGameLaunched() {
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void resize(int width, int height) {
        // A zero or negative size, such as a minimised window, is ignored and the last viewport is
        // kept.
        if (width <= 0 || height <= 0) return;
        // A y-down world of 720x1280. screenWidth and screenHeight take whatever world size the
        // viewport settles on.
        GameManager.camera.camera.setToOrtho(true, 720, 1280);
        GameManager.camera.viewport.update(width, height, true);
        GameManager.screenWidth = (int) GameManager.camera.viewport.getWorldWidth();
        GameManager.screenHeight = (int) GameManager.camera.viewport.getWorldHeight();
    }

    public int getViewWidth() {
        return GameManager.screenWidth;
    }

    public int getViewHeight() {
        return GameManager.screenHeight;
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        elapsedTime += delta;
        // The extensions get whole milliseconds: a delta of 0.0167 s becomes 16 ms after
        // truncation.
        ExtensionGDX.updateFrame((long) (delta * 1000));
        // The update comes before painting, so this frame shows the updated state.
        GameManager.instance.update();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        GameManager.camera.viewport.apply();
        // The sprite pass, the model pass and the GUI pass share one camera. The GUI is drawn
        // last, so it lies on top of the models.
        batch.setProjectionMatrix(GameManager.camera.camera.combined);
        batch.begin();
        GameManager.instance.paintGame(batch, 1f);
        batch.end();
        modelBatch.begin(GameManager.camera.camera);
        GameManager.instance.paintModels(modelBatch);
        modelBatch.end();
        batch.begin();
        GameManager.instance.paintGui(batch);
        batch.end();

        Runnable[] posted;
        // The queue is copied and cleared under the lock, then run outside it. Posting threads
        // never wait on a running task, and a task that posts another one defers it to the next
        // frame.
        synchronized (runnables) {
            posted = runnables.toArray(Runnable.class);
            runnables.clear();
        }
        for (Runnable runnable : posted) runnable.run();
    }

    /** Runs the runnable on the render thread after the current frame's painting. */
    public static void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /** True while a loading thread is at work. */
    public boolean isBusy() {
        return loadingThread != null && loadingThread.isAlive();
    }

    public void onTextInput(int requestId, String text) {
        GameManager.instance.onTextInput(requestId, text);
    }

    @Override
    public void pause() {
        // pause sets this before telling the game. It writes storage only when something changed.
        inBackground = true;
        GameManager.instance.onPause();
        if (Storage.dirty)
            Storage.flushAndClearCache();
    }

    @Override
    public void resume() {
        inBackground = false;
        GameManager.instance.onResume();
    }

    @Override
    public void dispose() {
        batch.dispose();
        modelBatch.dispose();
    }

    private Vector2 toGame(int screenX, int screenY) {
        // Turns window pixels into world coordinates. If the viewport fills a 1080x1920 screen, a
        // touch at (540, 960) becomes (360, 640).
        return GameManager.camera.viewport.unproject(touch.set(screenX, screenY));
    }

    private static int toEngineKey(int keycode) {
        // Escape and Back both become 131; every other libGDX key code passes through unchanged.
        return keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK ? 131 : keycode;
    }

    @Override
    public boolean keyDown(int keycode) {
        GameManager.instance.onKeyPressed(toEngineKey(keycode), 0);
        // Returning true marks the key as handled.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        GameManager.instance.onKeyReleased(toEngineKey(keycode), 0);
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector2 p = toGame(screenX, screenY);
        // Game coordinates are cut to whole numbers before they reach GameManager.
        GameManager.instance.onPointerPressed(pointer, (int) p.x, (int) p.y);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector2 p = toGame(screenX, screenY);
        GameManager.instance.onPointerReleased(pointer, (int) p.x, (int) p.y);
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch is reported as a release at the same spot, so GameManager sees the
        // pointer end.
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector2 p = toGame(screenX, screenY);
        GameManager.instance.onPointerDragged(pointer, (int) p.x, (int) p.y);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // The direction is 1 for positive amountY and -1 otherwise, including 0. The amount is
        // truncated: 0.5 gives (1, 0) and -3 gives (-1, 3).
        GameManager.instance.onScrolled(amountY > 0 ? 1 : -1, (int) Math.abs(amountY));
        return true;
    }
}
