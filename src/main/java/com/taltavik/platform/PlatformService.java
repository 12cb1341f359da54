package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * The engine's static platform facade: name ids, random numbers, time, dialogs, loading state
 * and app control. What only the device can do goes to platformUtilities, which the platform
 * start sets; without one (or on desktop) those calls do what the desktop can or nothing.
 */
public class PlatformService {
    public static PlatformUtilities platformUtilities;

    public static HashMap<String, Integer> stringIds = new HashMap<String, Integer>();
    public static java.util.ArrayList<String> idStrings = new java.util.ArrayList<String>();
    public static Random random = new Random();

    public static boolean loadingWithoutDice = true;
    public static boolean alternateMode;
    public static boolean debugTouchLocked;
    public static boolean debugPaintAllowed = true;
    public static int indicatorX;
    public static int indicatorY;

    public PlatformService() {
    }

    public static void setPlatformUtilities(PlatformUtilities utilities) {
        platformUtilities = utilities;
    }

    /**
     * Every start (Game.initManagers and the extension layer) lets the platform side initialise.
     */
    public static void init() {
        if (platformUtilities != null)
            platformUtilities.initialize();
    }

    // ---- names and ids ----

    /**
     * The id of a name (an animation, event, sound or effect name). The first request gives a
     * name the next free id, from 1 up; the same name always gets the same id in a run.
     */
    public static synchronized int stringToId(String name) {
        Integer id = stringIds.get(name);
        if (id == null) {
            if (idStrings.isEmpty())
                idStrings.add(null);
            id = idStrings.size();
            idStrings.add(name);
            stringIds.put(name, id);
        }
        return id;
    }

    /**
     * The name behind an id from stringToId; null for an id never given out.
     */
    public static synchronized String idToString(int id) {
        if (id <= 0 || id >= idStrings.size())
            return null;
        return idStrings.get(id);
    }

    public static boolean parseBoolean(String text) {
        return text != null && Boolean.parseBoolean(text.trim());
    }

    // ---- random ----

    /**
     * A whole number from min up to max - 1 (callers pass list sizes, "max + 1" and (1, 7) dice).
     */
    public static int randomIntInRange(int min, int max) {
        if (max <= min)
            return min;
        return min + random.nextInt(max - min);
    }

    /**
     * 0 up to count - 1.
     */
    public static int randomIndex(int count) {
        if (count <= 0)
            return 0;
        return random.nextInt(count);
    }

    public static float randomFloatInRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static String generateUuid(String seed) {
        return UUID.nameUUIDFromBytes((seed + ":" + System.nanoTime() + ":" + random.nextLong()).getBytes()).toString();
    }

    // ---- time ----

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- platform ----

    public static boolean isDesktop() {
        if (Gdx.app == null)
            return platformUtilities == null;
        Application.ApplicationType type = Gdx.app.getType();
        return type == Application.ApplicationType.Desktop || type == Application.ApplicationType.HeadlessDesktop;
    }

    public static boolean isDeviceSupported() {
        return platformUtilities == null || platformUtilities.isAvailable();
    }

    public static boolean isNetworkAvailable() {
        if (isDesktop())
            return Game.hasDesktopInternet;
        return com.taltavik.riextensions.utilities.Utility.isInternetConnected();
    }

    /**
     * The desktop start has no asset-bundle server to wait for.
     */
    public static boolean skipBundleWait() {
        return isDesktop();
    }

    public static boolean isRemoteAssetDisabled() {
        return isDesktop();
    }

    public static boolean isDebugMode() {
        return Debug.enabled;
    }

    public static boolean isAlternateMode() {
        return alternateMode;
    }

    public static boolean isLoadingWithoutDice() {
        return loadingWithoutDice;
    }

    public static boolean isDebugTouchLocked() {
        return debugTouchLocked;
    }

    public static boolean isDebugPaintAllowed() {
        return debugPaintAllowed;
    }

    /**
     * True while preferences are open.
     */
    public static boolean checkStorageState() {
        return Storage.preferences != null;
    }

    public static void openStorePage() {
        if (platformUtilities != null)
            platformUtilities.openStorePage();
    }

    public static void logException(String message, Throwable e) {
        Debug.logException(message, e);
        if (platformUtilities != null)
            platformUtilities.logException(message, e);
    }

    public static void logMessage(String tag, String message) {
        if (Gdx.app != null)
            Gdx.app.log(tag, message);
        else
            System.out.println(tag + ": " + message);
    }

    public static void exitApp() {
        if (Gdx.app != null)
            Gdx.app.exit();
    }

    /**
     * Starts the game over in this process: the store is read again, the start view is built
     * again as at launch and hears the remote config state this process already has.
     */
    public static void restartApp() {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                Storage.cache.clear();
                Storage.init();
                Game.startGame();
                if (RemoteConfigManager.isInitialized())
                    RemoteConfigManager.notifyListener(RemoteConfigManager.resolveState());
            }
        });
    }

    // ---- dialogs and input ----

    /**
     * Title and message with one OK button; the answer is not reported.
     */
    public static void showMessage(String title, String message) {
        logMessage(title, message);
        IAP.showDialog(0, title, message, new String[]{"OK"}, new MessageListener() {
        });
    }

    /**
     * Without a listener the pressed button (0 = first) comes back as
     * GameManager.onActivityResult(dialogId, buttonIndex, no data), on the game thread.
     */
    public static void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener listener) {
        if (listener == null) {
            listener = new MessageListener() {
                @Override
                public void onDialogResult(final int id, final int buttonIndex) {
                    GameGDX.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameManager.instance.onActivityResult(id, buttonIndex, new String[0]);
                        }
                    });
                }
            };
        }
        IAP.showDialog(dialogId, title, message, buttons, listener);
    }

    /**
     * The flags mark the buttons that close the dialog; every button of the platform dialog
     * closes it.
     */
    public static void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener listener, boolean[] closesDialog) {
        showDialog(dialogId, title, message, buttons, listener);
    }

    public static void showDialog(int dialogId, String title, String message, String[] buttons) {
        showDialog(dialogId, title, message, buttons, null);
    }

    /**
     * The typed text comes back as GameGDX.onTextInput(requestId, text).
     */
    public static void showTextInput(int requestId, String message) {
        if (platformUtilities != null)
            platformUtilities.showInputDialog(requestId, message);
    }

    /**
     * Touch from outside the input system (tests, tools): action = actionAndId / 1000 (0 press,
     * 1 release, 2 drag), pointer id = actionAndId % 1000.
     */
    public static void simulateTouch(float x, float y, int actionAndId) {
        int action = actionAndId / 1000;
        int id = actionAndId % 1000;
        if (GameManager.instance == null)
            return;
        if (action == 0)
            GameManager.instance.onPointerPressed(id, (int) x, (int) y);
        else if (action == 1)
            GameManager.instance.onPointerReleased(id, (int) x, (int) y);
        else
            GameManager.instance.onPointerDragged(id, (int) x, (int) y);
    }

    // ---- loading ----

    /**
     * Where the loading indicator shows (game coordinates).
     */
    public static void setIndicatorPosition(int x, int y) {
        indicatorX = x;
        indicatorY = y;
    }

    /**
     * Marks the calling thread as the loading thread and shows the loading indicator.
     */
    public static void startLoadingThread() {
        if (GameGDX.instance != null)
            GameGDX.instance.loadingThread = Thread.currentThread();
        if (platformUtilities != null)
            platformUtilities.showProgressSpinner(indicatorX, indicatorY);
    }

    public static void exitLoadingThread() {
        if (GameGDX.instance != null)
            GameGDX.instance.loadingThread = null;
        if (platformUtilities != null)
            platformUtilities.hideProgressSpinner();
    }

    /**
     * Before a view is replaced: a loading indicator left on is taken down.
     */
    public static void prepareForViewChange() {
        exitLoadingThread();
    }

    // ---- network ----

    public static String getServerResponse(String url, String params) {
        return getServerResponse(url, params, 15000);
    }

    /**
     * POSTs the form parameters and returns the response text, or null on any failure.
     */
    public static String getServerResponse(String url, String params, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write((params == null ? "" : params).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
