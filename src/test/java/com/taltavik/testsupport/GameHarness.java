package com.taltavik.testsupport;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The real GameGDX on libGDX's headless backend, booted once per test JVM (the game keeps its state in
 * statics and has no way back to a fresh start) and shared by every test class. Preferences live in a
 * fresh temporary directory, so nothing of an earlier run is read. The game only advances when a test
 * asks for frames; every action runs on the render thread between frames. The screen is the desktop's
 * 720x1280, each frame is 1/60 s, and GL is a stand-in that compiles every shader.
 */
public final class GameHarness {
    private static GameHarness shared;
    private static AssertionError bootFailure;

    /** The id of every view that was current after a frame, in order, without repeats. */
    public final List<Integer> viewsSeen = new ArrayList<>();
    /** The title of every dialog the desktop start showed, in order. */
    public final List<String> dialogsShown = new CopyOnWriteArrayList<>();
    /** The button each dialog is answered with, as the desktop dialog hands it back (-1: closed). */
    public volatile int dialogAnswer = -1;
    /** The preferences directory as the headless backend takes it (under the user's home). */
    public String preferencesDirectory;
    private final LinkedBlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();
    private final CountDownLatch created = new CountDownLatch(1);
    private Throwable createError;

    /** The shared game, booted on the first call: GameGDX.create() has run, no frame yet. */
    public static synchronized GameHarness get() {
        if (bootFailure != null) throw bootFailure;
        if (shared == null) {
            try {
                GameHarness harness = new GameHarness();
                harness.boot();
                shared = harness;
            } catch (AssertionError e) {
                bootFailure = e;
                throw e;
            }
        }
        return shared;
    }

    private void boot() {
        try {
            Path prefs = Files.createTempDirectory("game-prefs");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(prefs.toFile())));
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = 0;
            // The headless backend puts preferences under the user's home: point it at the fresh directory.
            config.preferencesDirectory = preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath()
                    .relativize(prefs.toAbsolutePath()).toString() + File.separator;
            PlatformService.setPlatformUtilities(new PlatformUtilitiesDesktop() {
                @Override
                protected int askDialog(String title, String message, String[] labels) {
                    dialogsShown.add(title);
                    return dialogAnswer;
                }
            });
            new HeadlessApplication(new Host(new GameGDX()), config);
            if (!created.await(60, TimeUnit.SECONDS))
                throw new AssertionError("GameGDX.create() did not finish");
        } catch (Exception e) {
            throw new AssertionError("boot failed", e);
        }
        if (createError != null)
            throw new AssertionError("GameGDX.create() failed", createError);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children) deleteTree(child);
        file.delete();
    }

    /** Runs the call on the render thread between frames and returns its result. */
    public <T> T call(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        tasks.add(task);
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new AssertionError(cause);
        } catch (Exception e) {
            throw new AssertionError("render thread did not answer", e);
        }
    }

    public void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++)
            run(this::frame);
    }

    /** Runs frames until the condition (read on the render thread) holds; returns the frames it took. */
    public int framesUntil(BooleanSupplier condition, int maxFrames, String what) {
        for (int i = 0; i <= maxFrames; i++) {
            if (call(condition::getAsBoolean))
                return i;
            if (i < maxFrames)
                run(this::frame);
        }
        throw new AssertionError(what + " not reached in " + maxFrames + " frames; views seen " + viewsSeen);
    }

    /** The current view's id, or -1 while there is none. */
    public int viewId() {
        return call(() -> GameManager.currentView == null ? -1 : GameManager.currentView.viewId);
    }

    /** A touch at game coordinates (y down), as GameGDX passes it: pressed, one frame, released, one frame. */
    public void tap(float x, float y) {
        run(() -> GameManager.instance.onPointerPressed(0, (int) x, (int) y));
        frames(1);
        run(() -> GameManager.instance.onPointerReleased(0, (int) x, (int) y));
        frames(1);
    }

    /** A key press and release with an engine key code (131 is the back key), then one frame. */
    public void key(int keyCode) {
        run(() -> {
            GameManager.instance.onKeyPressed(keyCode, 0);
            GameManager.instance.onKeyReleased(keyCode, 0);
        });
        frames(1);
    }

    private void frame() {
        GameGDX.instance.render();
        int id = GameManager.currentView == null ? -1 : GameManager.currentView.viewId;
        if (viewsSeen.isEmpty() || viewsSeen.get(viewsSeen.size() - 1) != id)
            viewsSeen.add(id);
    }

    /** The listener the headless backend drives: GameGDX's create, then the tests' tasks one at a time. */
    private final class Host implements ApplicationListener {
        private final GameGDX game;

        Host(GameGDX game) {
            this.game = game;
        }

        @Override
        public void create() {
            try {
                Gdx.graphics = new DesktopSizedGraphics();
                Gdx.gl = Gdx.gl20 = standInGL();
                game.create();
            } catch (Throwable t) {
                createError = t;
            }
            created.countDown();
        }

        @Override
        public void render() {
            try {
                FutureTask<?> task = tasks.poll(20, TimeUnit.MILLISECONDS);
                if (task != null) task.run();
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void resize(int width, int height) {
            game.resize(width, height);
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
        }
    }

    private static final class DesktopSizedGraphics extends MockGraphics {
        @Override
        public int getWidth() {
            return 720;
        }

        @Override
        public int getHeight() {
            return 1280;
        }

        @Override
        public int getBackBufferWidth() {
            return 720;
        }

        @Override
        public int getBackBufferHeight() {
            return 1280;
        }

        @Override
        public float getDeltaTime() {
            return 1 / 60f;
        }

        @Override
        public GL20 getGL20() {
            return Gdx.gl20;
        }
    }

    /**
     * GL that draws nothing: shaders compile and link, objects get ids, uniforms are found, the texture
     * limits are a small desktop's, and every other query answers zero.
     */
    public static GL20 standInGL() {
        int[] nextId = {1};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                int pname = (Integer) args[0];
                ((IntBuffer) args[1]).put(0, pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                return null;
            }
            if (name.startsWith("glGen") || name.startsWith("glCreate") || name.equals("glGetUniformLocation"))
                return method.getReturnType() == int.class ? nextId[0]++ : null;
            if (name.equals("glCheckFramebufferStatus"))
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            Class<?> type = method.getReturnType();
            if (type == String.class) return "";
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            return null;
        });
    }
}
