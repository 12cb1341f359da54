/*
 * GameManager holds game-wide static state (camera, current view, session timer, click sound,
 * device UUID) and relays every platform callback (input, dialog results, pause/resume, update and
 * the three paint passes) to `currentView` and its `overlays` list, then usually to the debug
 * view. The constructor must run first: it publishes `instance`, creates the camera and timers,
 * and loads or generates the UUID. Most input handlers first check that a view exists and that
 * `DebugConfigView` is not open under `Debug.enabled`, then route to the topmost overlay, to all
 * overlays, or to the view itself. `update` and `paintGame` both write `frameStartTime` and report
 * their timings in microseconds. Most handlers swallow `Throwable`, so a failing view never
 * reaches the platform caller.
 */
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
 * Shared state lives in static fields, while the timing fields, the debug button and
 * `isPointerConsumed` belong to the object; constructing another GameManager replaces `instance`
 * and resets the camera and session timer.
 */
public class GameManager {
    public static boolean isEnabled = true;

    public static boolean isLoading;
    public static boolean isInitialized;

    /**
     * Created in the constructor with a length of 999999 seconds and restarted by `update`
     * whenever its `update()` returns true; `getElapsedText` reads it.
     */
    public static Timer sessionTimer;
    /**
     * Set each `update` to 640 minus half the camera's world height, so a world height of 1280
     * gives 0 and 960 gives 160.
     */
    public static float cameraOffsetY;
    public static GameManager instance;
    public static boolean isSupported;
    public static int clickSoundId;
    public static Camera2D camera;
    public static GameView currentView;
    public static boolean hasUuid;
    /**
     * Grows in `recordKeySeed` from input values until it is longer than 13 characters, then feeds
     * `generateUuid`.
     */
    public static String uuidSeed;
    public static String uuid;
    public static boolean isSoundPending;
    public static int launchCount;
    public static boolean isFirstLaunch = true;
    public static boolean isIapReady;

    public long updateTime;
    public long frameStartTime;
    public long paintTime;
    /**
     * Only when this two-second timer reports in `update`, or reads zero elapsed seconds in
     * `paintGame`, are the frame timings sampled, which keeps the debug figures from changing
     * every frame.
     */
    public Timer frameTimer = new Timer(2.0f);

    public static boolean[] flags = new boolean[17];
    public static int screenWidth;
    public static int currentViewId;
    public static int screenHeight;
    /**
     * Drawn in `paintGui` and hit-tested in `onPointerPressed` only when both
     * `Game.isDebugOverlay` and `Game.isTestBuild` are set.
     */
    public GUIObject clearIapButton = GUIObject.createTextButton(1, "Clear IAP", 150, 950, 250, 90);
    /**
     * Set when `ExtensionGDX` takes a touch-down and cleared at the very start of the next
     * `onPointerReleased`.
     */
    public boolean isPointerConsumed;

    /**
     * All steps share one try, so a failure part way, such as in loading the click sound, leaves
     * the later statics unset and `frameTimer` unstarted; the error is logged to both Debug and
     * PlatformService instead of being thrown.
     */
    public GameManager() {
        try {
            isLoading = false;
            isIapReady = false;
            GameManager.instance = this;
            GameManager.camera = new Camera2D();
            GameManager.sessionTimer = new Timer(999999.0f);
            GameManager.sessionTimer.start();
            GameManager.clickSoundId = Sound.loadSound("/audio/click.wav");
            GameManager.isSupported = PlatformService.isDeviceSupported();
            // The lookup uses a null default, so any stored value counts as present; only a
            // missing key leads to a new UUID.
            GameManager.hasUuid = (Storage.getString("UUID", null) != null);
            if (GameManager.hasUuid) {
                GameManager.uuid = Storage.getString("UUID", "");
            } else {
                // Generates from whatever `uuidSeed` holds right now and sets `hasUuid`, which
                // stops `recordKeySeed` from collecting any more seed.
                generateUuid();
            }
            this.frameTimer.start();
        } catch (Throwable exp) {
            Debug.logException("GameManager->constructor", exp);
            PlatformService.logException("GameManager->constructor", exp);
        }
    }


    /**
     * The sound id is ignored; the call raises `isSoundPending`, which stays set until
     * `clearSoundFlag`, and pauses all sounds.
     */
    public static void onSoundFinished(int id_) {
        isSoundPending = true;
        SoundManager.pauseAllSounds();
    }

    /**
     * Storing the result under "UUID" lets the next constructor find it and skip generation.
     */
    public static void generateUuid() {
        uuid = PlatformService.generateUuid(uuidSeed);
        hasUuid = true;
        Storage.putString("UUID", uuid);
    }

    public static int getViewWidth() {
        return GameGDX.instance.getViewWidth();
    }

    public static int getViewHeight() {
        return GameGDX.instance.getViewHeight();
    }

    /**
     * The value is rounded down to a multiple of 30 by the divide and multiply when the seconds
     * are an integer type, so 95 seconds gives "90".
     */
    public static String getElapsedText() {
        return sessionTimer.getElapsedSeconds() / 30 * 30 + "";
    }

    /**
     * Only the listed statics are cleared; `camera`, `sessionTimer`, `launchCount` and the other
     * flags keep their values, and `clickSoundId` becomes 1, not a value loaded from a file.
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

    /**
     * The text goes to the view's `onMessageReceived`, never to the overlays, and then to the
     * debug view; any exception is swallowed.
     */
    public void onTextInput(int textType, String text) {
        try {
            GameView vi = GameManager.currentView;
            if (vi != null) {
                vi.onMessageReceived(textType, text);
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getDebugView().onTextInput(textType, text);
        } catch (Throwable e) {
        }
    }


    /**
     * Routing is by request code: 952002 with result 0 reports the notification permission and
     * returns, 2006 resumes sounds, `PURCHASE_CONFIRM_DIALOG` handles a purchase, and any other
     * code goes to the view. The debug view sees every result that does not return early.
     */
    public void onActivityResult(int requestCode, int resultCode, String[] result) {
        try {

            if (requestCode == 952002 && resultCode == 0) {
                NotificationManager.onNotificationPermissionGranted();
                return;
            }

            if (requestCode == 2006) {
                SoundManager.resumeAllSounds();
                if (resultCode == 1) {
                    // A result of 1 for code 2006 returns after resuming sounds, so no coin pack
                    // is bought and the debug view is not told.
                    return;
                }
                ShopManagerV2.buyProduct("CoinPack1", 100, 2);
            } else if (requestCode == Constants.PURCHASE_CONFIRM_DIALOG) {
                if (resultCode == 0) {
                    // Requires `result` to hold at least one element; otherwise the access throws,
                    // the catch swallows it, and the debug view is not told.
                    InformationCenter.purchaseProduct(result[0], 100, 2, 1);
                } else {
                    ShopManagerV2.cancelPendingItem();
                }
            } else if (GameManager.currentView != null) {
                GameManager.currentView.onDialogResult(requestCode, resultCode, result);
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getDebugView().onDialogResult(requestCode, resultCode, result);
        } catch (Throwable e) {
        }
    }

    /**
     * The controller's state is not read; any controller event only refreshes the current view,
     * outside any try.
     */
    public void onControllerEvent(Controller event) {
        if (GameManager.currentView != null) {
            GameManager.currentView.refresh();
        }
    }

    public long currentTimeNanos() {
        return System.nanoTime();
    }

    public void onSwipe(int direction, int force) {
        // Unlike keys and scrolls, every element of `currentView.overlays` gets the swipe, from the last
        // index to the first. Only `Exception` is caught here, not `Throwable`.
        try {
            if (GameManager.currentView != null) {
                if (GameManager.currentView.overlays.size() > 0) {
                    for (int i = GameManager.currentView.overlays.size() - 1; i >= 0; i--) {
                        (GameManager.currentView.overlays.get(i)).swiped(direction, force);
                    }
                } else {
                    GameManager.currentView.swiped(direction, force);
                }

            } else {
                Debug.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            // The debug view gets every swipe, even when no view is set.
            Debug.getDebugView().swiped(direction, force);
        } catch (Exception ignored) {
        }
    }


    /**
     * A key taken by `ExtensionGDX` returns before anything else, including seed recording and the
     * debug view.
     */
    public void onKeyPressed(int keyCode, int unicode) {
        if (ExtensionGDX.handleKeyPress(keyCode)) return;
        try {

            // Runs before the view check, so key 178 toggles debug drawing even with no view, but
            // only under `Debug.enabled`.
            if (keyCode == 178 && Debug.enabled) {
                Bitmap.toggleDebugDraw();
            }

            // Key 154 flips the stored lucky-shot flag: when `loadLuckyShot` reports true it is
            // set false, otherwise true, and the new value is logged.
            if (keyCode == 154) {
                if (PlayerDataCarromGame.loadLuckyShot()) {
                    PlayerDataCarromGame.setLuckyShotAvailable(false);
                } else PlayerDataCarromGame.setLuckyShotAvailable(true);
                Debug.log("Lucky Shot Status ==========================" + PlayerDataCarromGame.loadLuckyShot());
            }

            if (GameManager.currentView != null) {
                // Inside the outer check the view is never null, so only an open `DebugConfigView`
                // under `Debug.enabled` can keep the key from the view and its overlays.
                if (GameManager.currentView == null || (Debug.enabled && DebugConfigView.isOpen)) {
                    Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    // When `currentView.overlays` is not empty, only its last element gets the key, and
                    // the unicode value is dropped. Otherwise the view gets both values.
                    if (GameManager.currentView.overlays.size() > 0) {
                        GuiSubGameView vi = GameManager.currentView.overlays.get(GameManager.currentView.overlays.size() - 1);
                        vi.onKeyPressed(keyCode);
                    } else {
                        GameManager.currentView.keyPressed(keyCode, unicode);
                    }
                }
            } else {
                Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);

            }

            // The key code is passed as both values, so each key adds its code twice to the seed;
            // for example key 29 adds "2929".
            recordKeySeed(keyCode, keyCode);
            Debug.getDebugView().keyPressed(keyCode, unicode);
        } catch (Throwable e) {
        }
    }

    /**
     * When `ExtensionGDX.isKeyHandled` is true the method returns at once, so back handling is
     * skipped as well.
     */
    public void onKeyReleased(int keyCode, int unicode) {
        if (ExtensionGDX.isKeyHandled(keyCode)) return;
        try {
            if (GameManager.currentView != null) {
                if (GameManager.currentView == null || (Debug.enabled && DebugConfigView.isOpen)) {
                    Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (GameManager.currentView.overlays.size() > 0) {
                        GuiSubGameView vi = GameManager.currentView.overlays.get(GameManager.currentView.overlays.size() - 1);
                        vi.onKeyReleased(keyCode);
                    } else {
                        GameManager.currentView.keyReleased(keyCode, unicode);
                    }
                }
            } else {
                Debug.logWithLevel("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            Debug.getDebugView().keyReleased(keyCode, unicode);
        } catch (Throwable e) {
        }

        // Runs after the try, so keys 122 and 131 still trigger back handling if routing the
        // release threw.
        if (keyCode == 122 || keyCode == 131) {
            onBackPressed();
        }
    }

    /**
     * With no try here, an exception from an overlay or the view reaches the caller, and the debug
     * view never hears of scrolls.
     */
    public void onScrolled(int direction, int force) {
        if (GameManager.currentView != null && !(Debug.enabled && DebugConfigView.isOpen)) {
            if (GameManager.currentView.overlays.size() > 0) {
                GuiSubGameView vi = GameManager.currentView.overlays.get(GameManager.currentView.overlays.size() - 1);
                vi.onScrolled(direction, force);
            } else {
                GameManager.currentView.scrolled(direction, force);
            }
        }
    }

    /**
     * Only the topmost overlay gets the back key. The debug view then gets a key press of 131 even
     * when the view is missing or the config view is open.
     */
    public void onBackPressed() {
        try {
            if (GameManager.currentView == null || (Debug.enabled && DebugConfigView.isOpen)) {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            } else {
                if (GameManager.currentView.overlays.size() > 0) {
                    int index = GameManager.currentView.overlays.size() - 1;
                    if (index >= 0) {
                        GuiSubGameView view = GameManager.currentView.overlays.get(GameManager.currentView.overlays.size() - 1);
                        view.backKeyPressed();
                    }
                } else {
                    GameManager.currentView.backKeyPressed();
                }

            }
            Debug.getDebugView().keyPressed(131, 0);
        } catch (Throwable e12) {
        }
    }

    /**
     * Painting order is clear screen, view, overlays, then timing and debug output; with no view
     * the screen is cleared to black. Errors are printed, not logged.
     */
    public void paintGame(PolygonSpriteBatch polygonSpriteBatch, float scaleX) {
        try {
            // Overwrites the start that `update` wrote, so `paintTime` covers only this paint
            // pass.
            frameStartTime = currentTimeNanos();

            if (GameManager.currentView != null) {
                Bitmap.clearScreen();

                if (GameManager.currentView != null) {
                    GameManager.currentView.paint(polygonSpriteBatch, scaleX);
                }

                // The elements of `overlays` are painted after the view, in index order, so later
                // elements draw over earlier ones. A null element is skipped, but an element that
                // is not a `GuiSubGameView` throws and ends the frame's painting.
                for (int i = 0; i < GameManager.currentView.overlays.size(); i++) {
                    if (GameManager.currentView.overlays.get(i) != null) {
                        (GameManager.currentView.overlays.get(i)).paint(polygonSpriteBatch, scaleX);
                    }
                }
            } else {
                Debug.logWithLevel("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(ColorRGBA.BLACK);
                Bitmap.clearScreen();
            }

            // The elapsed nanoseconds are divided by 1000 to give microseconds, matching the "us"
            // labels. The time is only sampled when `frameTimer.getElapsedSeconds()` returns 0, not on every
            // frame.
            if (frameTimer.getElapsedSeconds() == 0)
                paintTime = (currentTimeNanos() - frameStartTime) / 1000;

            if (DebugScreenDisplay.enabled) {
                // The batch's render-call count is recorded as "rc" before the GUI pass adds
                // "rc_gui".
                DebugScreenDisplay.addDebugText("rc", GameGDX.instance.batch.renderCalls);
            }

            if (Debug.enabled) {
                DebugScreenDisplay.addDebugText("UpdateTime us", updateTime);
                DebugScreenDisplay.addDebugText("PaintTime us", paintTime);
                // The total is shown against 16666 us, which is 1,000,000 / 60, the length of one
                // frame at 60 frames per second.
                DebugScreenDisplay.addDebugText("TotalFrameTime us", paintTime + updateTime + " / " + 16666);
                Debug.paint(polygonSpriteBatch);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only the view gets the 3D pass; overlays are not asked to draw models.
     */
    public void paintModels(ModelBatch modelBatch) {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.paint3D(modelBatch);
            } else {
                Debug.logWithLevel("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Throwable t) {
            Debug.logException("GAME_MANAGER_PAINT_3D", t);
            PlatformService.logException("GAME_MANAGER_PAINT_3D", t);
        }
    }

    /**
     * GUI order is the `ExtensionGDX` blend pass, the view's overlay, active IAPs, each overlay's
     * GUI, the debug view and the debug button. With no view and Debug off the method returns
     * early, skipping the wallet text at the end.
     */
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        try {

            if (GameManager.currentView != null) {

                ExtensionGDX.renderWithBlend(polygonSpriteBatch);
                GameManager.currentView.paintOverlay(polygonSpriteBatch);

                // This has its own try, so a failure here still lets the elements of `overlays` draw
                // their GUI.
                try {
                    DynamicConfigClient.renderActiveIAPs(polygonSpriteBatch);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                for (int i = 0; i < GameManager.currentView.overlays.size(); i++) {
                    (GameManager.currentView.overlays.get(i)).paintOverlay(polygonSpriteBatch);
                }

                if (DebugScreenDisplay.enabled) {
                    DebugScreenDisplay.addDebugText("rc_gui", GameGDX.instance.batch.renderCalls);
                }

            } else {
                Debug.logWithLevel("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!Debug.enabled) {
                    return;
                }
            }
            // Reached with no view only under `Debug.enabled`, since the other case has already
            // returned.
            Debug.getDebugView().paint(polygonSpriteBatch);

            if (Game.isDebugOverlay) {
                if (clearIapButton != null && Game.isTestBuild)
                    clearIapButton.paint(polygonSpriteBatch);
            }

        } catch (Throwable ignored) {

        }
        // Outside the try, so the wallet balance and session counter still draw when GUI painting
        // threw.
        if (Game.isDebugOverlay) {
            Bitmap.drawString(polygonSpriteBatch, "" + OfflineLevelWallet.getBalance(), 0F, 0F);
            Bitmap.drawString(polygonSpriteBatch, "" + Game.sessionCounter, 0F, 100F);
        }
    }

    /**
     * Only the view is paused; overlays are not told.
     */
    public void onPause() {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.pause();
            } else {
                Debug.logWithLevel("Game.pause:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.logException("GAME_MANAGER_PAUSE", e);
            PlatformService.logException("GAME_MANAGER_PAUSE", e);
        }
    }


    /**
     * Every overlay gets the drag from last to first without stopping, unlike press and release,
     * which stop at the first overlay that takes the point.
     */
    public void onPointerDragged(int id, int x, int y) {
        try {
            if (GameManager.currentView != null && !(Debug.enabled && DebugConfigView.isOpen)) {
                // record
                if (GameplayRecorder.isRecording) {
                    GameplayRecorder.recordTouch(null, new Point(x, y), true);
                }

                if (GameManager.currentView.overlays.size() > 0) {
                    for (int i = GameManager.currentView.overlays.size() - 1; i >= 0; i--) {
                        GuiSubGameView view = GameManager.currentView.overlays.get(i);
                        view.pointerDragged(id, x, y);
                    }
                } else {
                    GameManager.currentView.pointerDragged(id, x, y);
                }

            } else {
                Debug.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.getDebugView().pointerDragged(id, x, y);
        } catch (Throwable e) {
        }
    }

    /**
     * A touch taken by `DynamicConfigClient.dispatchTouch` returns before anything else, including
     * recording, seed collection and the debug view.
     */
    public void onPointerPressed(final int id, final int x, final int y) {
        try {
            if (DynamicConfigClient.dispatchTouch(x, y)) return;
            if (GameManager.currentView != null && !(Debug.enabled && DebugConfigView.isOpen)) {
                // record
                if (GameplayRecorder.isRecording) {
                    GameplayRecorder.recordTouch(null, new Point(x, y), true);
                }
                if (Game.isDebugOverlay) {
                    if (clearIapButton != null && Game.isTestBuild && clearIapButton.contains(x, y)) {
                        // The IAP clearing runs on its own thread and the touch goes no further.
                        // The work is to consume owned products, clear preferences, then restart
                        // the app.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    IAPProduct[] products = IAP.getOwnedProducts(new String[]{"remove_ads"});
                                    for (int i = 0; i < products.length; i++) {
                                        try {
                                            // Each consume has its own try, so one failing token
                                            // does not stop the rest of the first pass.
                                            IAP.consumeByToken(products[i].purchaseToken);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    products = IAP.getOwnedProducts(IAPManager.getProductIds());

                                    int j = 0;
                                    // The second pass skips a null array, null entries and null
                                    // tokens, but a failing consume here falls to the outer catch
                                    // and skips clearing storage and the restart.
                                    while (products != null && j < products.length) {
                                        IAPProduct product = products[j];

                                        if (product != null && product.purchaseToken != null) {
                                            IAP.consumeByToken(product.purchaseToken);
                                        }

                                        j++;
                                    }

                                    // Storage is cleared and flushed before the restart so the
                                    // cleared state is saved first.
                                    Storage.preferences.clear();
                                    Storage.flushAndClearCache();
                                    PlatformService.restartApp();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        return;
                    }
                }
                if (GameManager.currentView.overlays.size() > 0) {
                    for (int i = GameManager.currentView.overlays.size() - 1; i >= 0; i--) {
                        GuiSubGameView view = GameManager.currentView.overlays.get(i);
                        // The search stops at the first overlay, from the top, that returns true;
                        // if none does, the touch never reaches the view.
                        if (view.onPointerPressed(id, x, y)) {
                            break;
                        }
                    }
                } else {
                    // `ExtensionGDX` is only asked when `overlays` is empty. `isPointerConsumed` stays
                    // true until the next `onPointerReleased` resets it.
                    if (ExtensionGDX.handleTouchDown(id, x, y)) {
                        isPointerConsumed = true;
                        return;
                    }

                    GameManager.currentView.pointerPressed(id, x, y);
                }
            } else {
                Debug.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            // Reached unless an earlier return took the touch; a press at (120, 45) adds "12045"
            // to the seed.
            recordKeySeed(x, y);
            Debug.getDebugView().pointerPressed(id, x, y);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onPointerReleased(int id, int x, int y) {
        // Cleared before the try so that even a release that `ExtensionGDX` later takes ends the
        // consumed state.
        isPointerConsumed = false;
        try {

            if (GameManager.currentView != null && !(Debug.enabled && DebugConfigView.isOpen)) {
                if (GameManager.currentView.overlays.size() > 0) {
                    for (int i = GameManager.currentView.overlays.size() - 1; i >= 0; i--) {
                        GuiSubGameView view = GameManager.currentView.overlays.get(i);
                        if (view.onPointerReleased(id, x, y)) {
                            break;
                        }
                    }
                } else {
                    // A release taken by `ExtensionGDX` returns before the view and the debug view
                    // see it.
                    if (ExtensionGDX.handleTouchUp(id, x, y)) return;
                    GameManager.currentView.pointerReleased(id, x, y);
                }
            } else {
                Debug.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
            Debug.getDebugView().pointerReleased(id, x, y);
        } catch (Throwable e) {
        }
    }

    // Collects input values as seed until a UUID can be generated.
    public void recordKeySeed(int x, int y) {
        if (!GameManager.hasUuid) {
            GameManager.uuidSeed += x;
            GameManager.uuidSeed += y;
        }

        // Starting from an empty seed, presses at (100,200) and (300,400) give 12 characters, and
        // a third at (500,600) gives 18, which passes 13 and generates the UUID once.
        if (!GameManager.hasUuid && GameManager.uuidSeed.length() > 13) {
            generateUuid();
        }
    }

    /**
     * Only the view is resumed; overlays are not told.
     */
    public void onResume() {
        try {
            if (GameManager.currentView != null) {
                GameManager.currentView.resume();
            } else {
                Debug.logWithLevel("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.logException("GAME_MANAGER_RESUME", e);
            PlatformService.logException("GAME_MANAGER_RESUME", e);
        }
    }

    /**
     * The count is kept as a string under "launchCount" and raised by one on each call, so a
     * stored "4" becomes "5". A stored value that is not an integer makes `parseInt` throw out of
     * this method, since there is no try.
     */
    public void onLaunch() {
        if (Storage.getString("launchCount", null) == null) Storage.putString("launchCount", "0");
        int count = Integer.parseInt(Storage.getString("launchCount", "0"));
        count++;
        Storage.putString("launchCount", count + "");
        launchCount = count;
        if (count == 1) isFirstLaunch = false;

        // The count is saved before the game starts, and `onGameLaunched` is told only after
        // `Game.startGame` returns.
        Game.startGame();

        GameGDX.instance.onGameLaunched();
    }

    public void update() {
        // While `AndroidDialogbox.isShowing` is set, nothing advances, including the session timer.
        if (AndroidDialogbox.isShowing) return;
        try {
            // A true result from `update()` restarts the session timer, so it counts again from
            // zero.
            if (GameManager.sessionTimer.update()) GameManager.sessionTimer.start();

            if (GameManager.camera != null && GameManager.camera.viewport != null)
                GameManager.cameraOffsetY = 640.0f - GameManager.camera.viewport.getWorldHeight() * 0.5f;

            // Marks the start of the update pass; `paintGame` later overwrites it for its own
            // measurement.
            frameStartTime = currentTimeNanos();

            if (GameManager.currentView != null) {

                // The elements of `overlays` update from the last index to the first. The view itself
                // updates only when `overlays` is empty, so it pauses while any element is present.
                for (int i = GameManager.currentView.overlays.size() - 1; i >= 0; i--) {
                    GuiSubGameView vi = GameManager.currentView.overlays.get(i);
                    vi.update();
                }

                if (GameManager.currentView.overlays.size() <= 0) GameManager.currentView.update();
            } else {
                Debug.logWithLevel("Game.update:->currentCanvas null", (short) 64);
            }

            // Update time is only sampled on frames where `frameTimer.update()` is true. Like paint
            // time, it is kept in microseconds.
            if (frameTimer.update()) updateTime = (currentTimeNanos() - frameStartTime) / 1000;

            // Shares the try with the steps above, so a failure earlier in the frame skips the
            // debug update too.
            Debug.update();
        } catch (Throwable t3) {
        }
    }
}
