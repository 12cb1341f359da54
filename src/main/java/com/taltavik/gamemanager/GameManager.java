package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

/**
 * Global state lives in static fields shared by every instance; the constructor sets `instance` to
 * the newest object, and `reset()` clears part of that state.
 */
public class GameManager {
    public static boolean isEnabled = true;

    public static boolean isLoading;
    public static boolean isInitialized;

    public static Timer sessionTimer;
    public static float cameraOffsetX;
    public static GameManager instance;
    public static boolean isSupported;
    public static int clickSoundId;
    public static Camera2D camera;
    public static GameView currentView;
    public static boolean hasUuid;
    public static String uuidSeed;
    public static String uuid;
    public static boolean isSoundPending;
    public static int launchCount;
    public static boolean isFirstLaunch = true;
    public static boolean isIapReady;

    public long updateTime;
    public long frameStartTime;
    public long paintTime;
    public Timer frameTimer = new Timer(2.0f);

    public static boolean[] flags = new boolean[17];
    public static int spareCounterK;
    public static int spareCounterH;
    public static int spareCounterJ;
    public GUIObject clearIapButton = GUIObject.q(1, "Clear IAP", 150, 950, 250, 90);
    public boolean isPointerConsumed;

    public GameManager() {
        // The whole setup is in one try, so a failure part-way leaves the later fields unset.
        // Because `instance` is assigned early, it can still point at a partly built object.
        try {
            isLoading = false;
            isIapReady = false;
            GameManager.instance = this;
            GameManager.camera = new Camera2D();
            GameManager.sessionTimer = new Timer(999999.0f);
            GameManager.sessionTimer.b();
            GameManager.clickSoundId = Sound.j("/audio/click.wav");
            GameManager.isSupported = PlatformService.L();
            // The null default only tests whether a UUID is stored; the next read uses "" as its
            // default.
            GameManager.hasUuid = (Storage.d("UUID", null) != null);
            if (GameManager.hasUuid) {
                GameManager.uuid = Storage.d("UUID", "");
            } else {
                generateUuid();
            }
            this.frameTimer.b();
        } catch (Throwable exp) {
            Debug.z("GameManager->constructor", exp);
            PlatformService.W("GameManager->constructor", exp);
        }
    }


    /**
     * `id_` is ignored. The flag set here stays true until `clearSoundFlag()` is called.
     */
    public static void onSoundFinished(int id_) {
        isSoundPending = true;
        SoundManager.z();
    }

    public static void generateUuid() {
        uuid = PlatformService.A(uuidSeed);
        hasUuid = true;
        Storage.f("UUID", uuid);
    }

    public static int getViewWidth() {
        return GameGDX.O.v();
    }

    public static int getViewHeight() {
        return GameGDX.O.x();
    }

    public static String getElapsedText() {
        return sessionTimer.h() / 30 * 30 + "";
    }

    /**
     * `uuidSeed` becomes "" here, so `recordKeySeed` builds the seed again from nothing.
     */
    public static void reset() {
        instance = null;
        GameManager.isSupported = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        uuidSeed = "";
        uuid = "";
    }

    public static void clearSoundFlag() {
        isSoundPending = false;
    }

    public static void onPointerIdle(float x, float y) {
    }

    public void onTextInput(int textType, String text) {
        try {
            GameView vi = GameManager.currentView;
            if (vi != null) {
                vi.S(textType, text);
            } else {
                Debug.u("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.g().I(textType, text);
        } catch (Throwable e) {
        }
    }


    public void onActivityResult(int requestCode, int resultCode, String[] result) {
        try {

            // This returns before the debug hook at the end, so that hook never sees this result.
            if (requestCode == 952002 && resultCode == 0) {
                NotificationManager.l();
                return;
            }

            // A `resultCode` of 1 returns before the debug hook. Any other code goes on to
            // `ShopManagerV2.a`.
            if (requestCode == 2006) {
                SoundManager.w();
                if (resultCode == 1) {
                    return;
                }
                ShopManagerV2.a("CoinPack1", 100, 2);
            } else if (requestCode == Constants.H) {
                if (resultCode == 0) {
                    // Only this branch reads `result[0]`. An empty array throws, and the catch
                    // below hides the error without any report.
                    InformationCenter.l0(result[0], 100, 2, 1);
                } else {
                    ShopManagerV2.d();
                }
            } else if (GameManager.currentView != null) {
                GameManager.currentView.T(requestCode, resultCode, result);
            } else {
                Debug.u("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.g().J(requestCode, resultCode);
        } catch (Throwable e) {
        }
    }

    public void onControllerEvent(Controller event) {
        if (GameManager.currentView != null) {
            GameManager.currentView.q();
        }
    }

    public long currentTimeNanos() {
        return System.nanoTime();
    }

    public void onSwipe(int direction, int force) {
        // Unlike keys and scrolls, every element of `currentView.b` gets the swipe, from the last
        // index to the first. Only `Exception` is caught here, not `Throwable`.
        try {
            if (GameManager.currentView != null) {
                if (GameManager.currentView.b.o() > 0) {
                    for (int i = GameManager.currentView.b.o() - 1; i >= 0; i--) {
                        ((GuiSubGameView) GameManager.currentView.b.e(i)).w(direction, force);
                    }
                } else {
                    GameManager.currentView.w(direction, force);
                }

            } else {
                Debug.u("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.g().j(direction, force);
        } catch (Exception ignored) {
        }
    }


    public void onKeyPressed(int keyCode, int unicode) {
        // If `ExtensionGDX` takes the key, the view, the UUID seed and the debug hook never see
        // it.
        if (ExtensionGDX.q(keyCode)) return;
        try {

            if (keyCode == 178 && Debug.c) {
                Bitmap.I0();
            }

            if (keyCode == 154) {
                if (PlayerDataCarromGame.p()) {
                    PlayerDataCarromGame.A0(false);
                } else PlayerDataCarromGame.A0(true);
                Debug.v("Lucky Shot Status ==========================" + PlayerDataCarromGame.p());
            }

            if (GameManager.currentView != null) {
                if (GameManager.currentView == null || (Debug.c && DebugConfigView.w)) {
                    Debug.u("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    // When `currentView.b` is not empty, only its last element gets the key, and
                    // the unicode value is dropped. Otherwise the view gets both values.
                    if (GameManager.currentView.b.o() > 0) {
                        GuiSubGameView vi = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                        vi.U(keyCode);
                    } else {
                        GameManager.currentView.x(keyCode, unicode);
                    }
                }
            } else {
                Debug.u("Game.keyPressed:->currentCanvas null", (short) 64);

            }

            // The key code is passed as both seed values, so each press adds its digits twice.
            recordKeySeed(keyCode, keyCode);
            Debug.g().n(keyCode, unicode);
        } catch (Throwable e) {
        }
    }

    public void onKeyReleased(int keyCode, int unicode) {
        if (ExtensionGDX.r(keyCode)) return;
        try {
            if (GameManager.currentView != null) {
                if (GameManager.currentView == null || (Debug.c && DebugConfigView.w)) {
                    Debug.u("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (GameManager.currentView.b.o() > 0) {
                        GuiSubGameView vi = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                        vi.V(keyCode);
                    } else {
                        GameManager.currentView.y(keyCode, unicode);
                    }
                }
            } else {
                Debug.u("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            Debug.g().o(keyCode, unicode);
        } catch (Throwable e) {
        }

        // This runs outside the try and after the view has handled the release. `onBackPressed`
        // checks for a null view itself. It reports key 131 to the debug hook, so a 131 release
        // reaches that hook twice.
        if (keyCode == 122 || keyCode == 131) {
            onBackPressed();
        }
    }

    public void onScrolled(int direction, int force) {
        if (GameManager.currentView != null && !(Debug.c && DebugConfigView.w)) {
            if (GameManager.currentView.b.o() > 0) {
                GuiSubGameView vi = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                vi.W(direction, force);
            } else {
                GameManager.currentView.z(direction, force);
            }
        }
    }

    public void onBackPressed() {
        try {
            if (GameManager.currentView == null || (Debug.c && DebugConfigView.w)) {
                Debug.u("Game.onBackKey:->currentCanvas null", (short) 64);
            } else {
                if (GameManager.currentView.b.o() > 0) {
                    int index = GameManager.currentView.b.o() - 1;
                    if (index >= 0) {
                        GuiSubGameView view = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                        view.A();
                    }
                } else {
                    GameManager.currentView.A();
                }

            }
            Debug.g().n(131, 0);
        } catch (Throwable e12) {
        }
    }

    public void paintGame(PolygonSpriteBatch polygonSpriteBatch, float scaleX) {
        try {
            // `update()` writes `frameStartTime` too, so each timing is only valid within its own
            // method.
            frameStartTime = currentTimeNanos();

            if (GameManager.currentView != null) {
                Bitmap.h();

                if (GameManager.currentView != null) {
                    GameManager.currentView.C(polygonSpriteBatch, scaleX);
                }

                // The elements of `b` are painted after the view, in index order, so later
                // elements draw over earlier ones. A null element is skipped, but an element that
                // is not a `GuiSubGameView` throws and ends the frame's painting.
                for (int i = 0; i < GameManager.currentView.b.o(); i++) {
                    if (GameManager.currentView.b.e(i) != null) {
                        ((GuiSubGameView) GameManager.currentView.b.e(i)).C(polygonSpriteBatch, scaleX);
                    }
                }
            } else {
                Debug.u("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.D0(ColorRGBA.m);
                Bitmap.h();
            }

            // The elapsed nanoseconds are divided by 1000 to give microseconds, matching the "us"
            // labels. The time is only sampled when `frameTimer.l()` returns 0, not on every
            // frame.
            if (frameTimer.l() == 0)
                paintTime = (currentTimeNanos() - frameStartTime) / 1000;

            if (DebugScreenDisplay.w) {
                DebugScreenDisplay.a0("rc", GameGDX.O.f.x);
            }

            if (Debug.c) {
                DebugScreenDisplay.a0("UpdateTime us", updateTime);
                DebugScreenDisplay.a0("PaintTime us", paintTime);
                // 16666 microseconds is one sixtieth of a second (1,000,000 / 60).
                DebugScreenDisplay.a0("TotalFrameTime us", paintTime + updateTime + " / " + 16666);
                Debug.p(polygonSpriteBatch);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void paintModels(ModelBatch modelBatch) {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.D(modelBatch);
            } else {
                Debug.u("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Throwable t) {
            Debug.z("GAME_MANAGER_PAINT_3D", t);
            PlatformService.W("GAME_MANAGER_PAINT_3D", t);
        }
    }

    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        try {

            if (GameManager.currentView != null) {

                ExtensionGDX.j(polygonSpriteBatch);
                GameManager.currentView.E(polygonSpriteBatch);

                // This has its own try, so a failure here still lets the elements of `b` draw
                // their GUI.
                try {
                    DynamicConfigClient.A(polygonSpriteBatch);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                for (int i = 0; i < GameManager.currentView.b.o(); i++) {
                    ((GuiSubGameView) GameManager.currentView.b.e(i)).E(polygonSpriteBatch);
                }

                if (DebugScreenDisplay.w) {
                    DebugScreenDisplay.a0("rc_gui", GameGDX.O.f.x);
                }

            } else {
                Debug.u("Game.paintGUI:->currentCanvas null", (short) 64);
                // With no view and debug off, the method returns here and also skips the overlay
                // at the end.
                if (!Debug.c) {
                    return;
                }
            }
            Debug.g().q(polygonSpriteBatch);

            if (Game.v) {
                if (clearIapButton != null && Game.x)
                    clearIapButton.z(polygonSpriteBatch);
            }

        } catch (Throwable ignored) {

        }
        // This sits outside the try, so the overlay is still drawn after an earlier failure in
        // this method.
        if (Game.v) {
            Bitmap.S(polygonSpriteBatch, "" + OfflineLevelWallet.a(), 0F, 0F);
            Bitmap.S(polygonSpriteBatch, "" + Game.z, 0F, 100F);
        }
    }

    public void onPause() {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.F();
            } else {
                Debug.u("Game.pause:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.z("GAME_MANAGER_PAUSE", e);
            PlatformService.W("GAME_MANAGER_PAUSE", e);
        }
    }


    public void onPointerDragged(int id, int x, int y) {
        try {
            if (GameManager.currentView != null && !(Debug.c && DebugConfigView.w)) {
                // record
                if (GameplayRecorder.a) {
                    GameplayRecorder.c(null, new Point(x, y), true);
                }

                if (GameManager.currentView.b.o() > 0) {
                    for (int i = GameManager.currentView.b.o() - 1; i >= 0; i--) {
                        GuiSubGameView view = (GuiSubGameView) GameManager.currentView.b.e(i);
                        view.G(id, x, y);
                    }
                } else {
                    GameManager.currentView.G(id, x, y);
                }

            } else {
                Debug.u("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.g().r(id, x, y);
        } catch (Throwable e) {
        }
    }

    public void onPointerPressed(final int id, final int x, final int y) {
        try {
            // If `DynamicConfigClient` takes the press, nothing else runs, not even seed recording
            // or the debug hook.
            if (DynamicConfigClient.z(x, y)) return;
            if (GameManager.currentView != null && !(Debug.c && DebugConfigView.w)) {
                // record
                if (GameplayRecorder.a) {
                    GameplayRecorder.c(null, new Point(x, y), true);
                }
                if (Game.v) {
                    if (clearIapButton != null && Game.x && clearIapButton.d(x, y)) {
                        // The IAP calls run on a new thread so the input thread is not blocked.
                        // Each item's failure is caught on its own, so one bad item doesn't stop
                        // the rest. Storage is cleared only after every item has been tried.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    IAPProduct[] products = IAP.g(new String[]{"remove_ads"});
                                    for (int i = 0; i < products.length; i++) {
                                        try {
                                            IAP.d(products[i].f);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    products = IAP.g(IAPManager.a());

                                    int j = 0;
                                    while (products != null && j < products.length) {
                                        IAPProduct product = products[j];

                                        if (product != null && product.f != null) {
                                            IAP.d(product.f);
                                        }

                                        j++;
                                    }

                                    Storage.a.clear();
                                    Storage.a();
                                    PlatformService.j();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // The press that hits the button never reaches the view or the UUID seed.
                        return;
                    }
                }
                if (GameManager.currentView.b.o() > 0) {
                    for (int i = GameManager.currentView.b.o() - 1; i >= 0; i--) {
                        GuiSubGameView view = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                        if (view.X(id, x, y)) {
                            break;
                        }
                    }
                } else {
                    // `ExtensionGDX` is only asked when `b` is empty. `isPointerConsumed` stays
                    // true until the next `onPointerReleased` resets it.
                    if (ExtensionGDX.w(id, x, y)) {
                        isPointerConsumed = true;
                        return;
                    }

                    GameManager.currentView.H(id, x, y);
                }
            } else {
                Debug.u("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            recordKeySeed(x, y);
            Debug.g().s(id, x, y);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onPointerReleased(int id, int x, int y) {
        // This is reset before anything else, so a release that returns early still clears the
        // flag.
        isPointerConsumed = false;
        try {

            if (GameManager.currentView != null && !(Debug.c && DebugConfigView.w)) {
                if (GameManager.currentView.b.o() > 0) {
                    for (int i = GameManager.currentView.b.o() - 1; i >= 0; i--) {
                        GuiSubGameView view = (GuiSubGameView) GameManager.currentView.b.e(GameManager.currentView.b.o() - 1);
                        if (view.Y(id, x, y)) {
                            break;
                        }
                    }
                } else {
                    if (ExtensionGDX.x(id, x, y)) return;
                    GameManager.currentView.I(id, x, y);
                }
            } else {
                Debug.u("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
            Debug.g().t(id, x, y);
        } catch (Throwable e) {
        }
    }

    // Collects input values as seed until a UUID can be generated.
    public void recordKeySeed(int x, int y) {
        // Each value is added as decimal text. For example, x=120 and y=45 add "12045" (5
        // characters), so three such presses reach 15 characters, which is more than 13.
        if (!GameManager.hasUuid) {
            GameManager.uuidSeed += x;
            GameManager.uuidSeed += y;
        }

        if (!GameManager.hasUuid && GameManager.uuidSeed.length() > 13) {
            // `generateUuid()` sets `hasUuid`, so the seed stops growing after this call.
            generateUuid();
        }
    }

    public void onResume() {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.L();
            } else {
                Debug.u("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.z("GAME_MANAGER_RESUME", e);
            PlatformService.W("GAME_MANAGER_RESUME", e);
        }
    }

    public void onLaunch() {
        // The count is stored as text. For example, a stored "4" becomes 5 and is saved as "5".
        // Text that is not a number makes `parseInt` throw, and nothing here catches it.
        if (Storage.d("launchCount", null) == null) Storage.f("launchCount", "0");
        int count = Integer.parseInt(Storage.d("launchCount", "0"));
        count++;
        Storage.f("launchCount", count + "");
        launchCount = count;
        if (count == 1) isFirstLaunch = false;

        // The launch count is saved before `Game.C()` and `GameGDX.O.S()` run, so a failure in
        // either still counts as a launch.
        Game.C();

        GameGDX.O.S();
    }

    public void update() {
        // While `AndroidDialogbox.l` is set, nothing advances, including the session timer.
        if (AndroidDialogbox.l) return;
        try {
            if (GameManager.sessionTimer.w()) GameManager.sessionTimer.q();

            if (GameManager.camera != null && GameManager.camera.p != null)
                GameManager.cameraOffsetX = 640.0f - GameManager.camera.p.f() * 0.5f;

            frameStartTime = currentTimeNanos();

            if (GameManager.currentView != null) {

                // The elements of `b` update from the last index to the first. The view itself
                // updates only when `b` is empty, so it pauses while any element is present.
                for (int i = GameManager.currentView.b.o() - 1; i >= 0; i--) {
                    GuiSubGameView vi = (GuiSubGameView) GameManager.currentView.b.e(i);
                    vi.R();
                }

                if (GameManager.currentView.b.o() <= 0) GameManager.currentView.R();
            } else {
                Debug.u("Game.update:->currentCanvas null", (short) 64);
            }

            // Update time is only sampled on frames where `frameTimer.w()` is true. Like paint
            // time, it is kept in microseconds.
            if (frameTimer.w()) updateTime = (currentTimeNanos() - frameStartTime) / 1000;

            Debug.H();
        } catch (Throwable t3) {
        }
    }
}
