/*
 * Gathers static helpers, most of which read the activity through context(), which is null on the
 * desktop start; methods with a null branch answer from libGDX or fixed values there, and the rest
 * need Android. Request parameters flow from getAppInfo through getDeviceInfo and
 * getBackendRequestParams into getRequestParams or toUrlParameters. sendHttpRequest sends a body
 * and records failures in requestErrors, which init empties. The preference helpers write to
 * Android shared preferences or, on the desktop, to libGDX preference files of the same names, and
 * the file, number and analytics helpers stand apart from this shared state.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the extension layer: preferences, connectivity, HTTP requests, app and device
 * information, threads and files. On Android they work on the activity given to
 * ExtensionManager.initialize; without one (the desktop start) the connectivity, device, screen,
 * thread and toast helpers answer for the desktop.
 */
public class Utility {
    private static final String EXTENSION_VERSION = "1.0";

    /** Request errors by request id: the reason the last request with that id failed. */
    private static final DictionaryKeyValue requestErrors = new DictionaryKeyValue();

    /**
     * Allows 15 seconds to connect and 15 seconds for each wait on reading; sendHttpRequest and
     * downloadFile both use these limits.
     */
    private static final int connectTimeoutMs = 15000;
    private static final int readTimeoutMs = 15000;

    private static Context context() {
        // Null on the desktop start; every context() == null branch below depends on this cast.
        return (Context) ExtensionManager.activity;
    }

    /**
     * Empties the request error record that sendHttpRequest fills.
     */
    public static void init() {
        requestErrors.clear();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep clears, so a calling loop can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    // ---- threads and messages

    public static boolean isUiThread() {
        // Without a context there is no Android main looper to compare against, so the desktop
        // always answers false.
        if (context() == null)
            return false;
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Activity.runOnUiThread runs the runnable at once when already on the UI thread and
        // otherwise queues it; without an activity the runnable runs on the calling thread before
        // this returns.
        if (context() instanceof Activity)
            ((Activity) context()).runOnUiThread(runnable);
        else
            runnable.run();
    }

    /** Runs on the UI thread; a failure is reported under the tag instead of reaching the UI loop. */
    public static void runOnUiThreadWithTag(final String tag, final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    reportException(tag, e);
                }
            }
        });
    }

    public static void reportException(String where, Throwable e) {
        Debug.logException(where, e);
    }

    public static void showToast(final String message, final int durationMs) {
        if (context() == null) {
            System.out.println("[Toast] " + message);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Android toasts have only two lengths: more than 2000 ms gives the long one, so
                // 3000 is long and exactly 2000 is short.
                Toast.makeText(context(), message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets startActivity open the viewer from any context; the catch below handles only a
        // missing handler app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---- connectivity

    private static NetworkCapabilities networkCapabilities() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        // No active network while offline gives null, which the callers read as not connected.
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    /** On the desktop the answer is Game.hasDesktopInternet. */
    public static boolean isInternetConnected() {
        if (context() == null)
            return Game.hasDesktopInternet;
        try {
            NetworkCapabilities capabilities = networkCapabilities();
            // This capability means the network claims internet access, not that the access has
            // been validated.
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiConnected() {
        if (context() == null)
            return false;
        try {
            NetworkCapabilities capabilities = networkCapabilities();
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Exception e) {
            return false;
        }
    }

    /** True while offline: play then goes through the offline checks (offline level wallet). */
    public static boolean isOfflineCheckRequired() {
        return !isInternetConnected();
    }

    // ---- app and device

    public static String getPackageName() {
        if (context() == null)
            return "desktop";
        return context().getPackageName();
    }

    /**
     * Throws on the desktop because context() is null; the callers catch it and give NA or 0.
     */
    private static PackageInfo packageInfo() throws Exception {
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
    }

    public static String getAppVersionName() {
        try {
            return packageInfo().versionName;
        } catch (Exception e) {
            return "NA";
        }
    }

    private static long getAppVersionCode() {
        try {
            return packageInfo().getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getExtensionVersion() {
        return EXTENSION_VERSION;
    }

    public static String getDeviceId() {
        if (context() == null)
            return "desktop";
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes NA.
        return id == null ? "NA" : id;
    }

    /** The player's id, which the game keeps in its store ("UUID"); the device's id until it has one. */
    public static String getUserId() {
        return Storage.getString("UUID", getDeviceId());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** The day of play counted from the first launch's date ("firstLaunchDate"): 1 on that day, 2 on the next. */
    public static int getDayNumber() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // A missing first-launch date defaults to today, which gives day 1.
            long first = format.parse(getPreference("firstLaunchDate", getCurrentDate())).getTime();
            // Rounding absorbs a 23- or 25-hour day when the clocks change: local midnight to
            // local midnight two days later counts as 2 days, so the result is day 3.
            return (int) Math.round((format.parse(getCurrentDate()).getTime() - first) / 86400000.0) + 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getConfigValue(String key, String defaultValue) {
        return RemoteConfigManager.getString2(key, defaultValue);
    }

    /** The extension's own configuration keys are always allowed. */
    public static boolean isWhitelistedKey(String key) {
        // Exact, case-sensitive comparison against seven ExtensionConstants keys; any other key
        // gives false.
        return key.equals(ExtensionConstants.keyDisableAdsForPurchasers) || key.equals(ExtensionConstants.keyInitAdSdkOnLaunch)
                || key.equals(ExtensionConstants.keyAnalyticsExcludeList) || key.equals(ExtensionConstants.keyCriticalAnalyticsEvents)
                || key.equals(ExtensionConstants.keyNoInternetPopupConfig) || key.equals(ExtensionConstants.keyEnableAppLovinGdpr)
                || key.equals(ExtensionConstants.keyEnableMintegralGdpr);
    }

    public static int getScreenWidth() {
        // The desktop takes libGDX's window size instead of the display's.
        if (context() == null)
            return Gdx.graphics.getWidth();
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        if (context() == null)
            return Gdx.graphics.getHeight();
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Package, version name and version code. */
    public static DictionaryKeyValue getAppInfo() {
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("packageName", getPackageName());
        info.put("appVersion", getAppVersionName());
        // All three values are strings; on the desktop they are desktop, NA and 0.
        info.put("versionCode", "" + getAppVersionCode());
        return info;
    }

    /** The app info with the device's model, OS and language; with includeUserId also its ids. */
    public static DictionaryKeyValue getDeviceInfo(boolean includeUserId) {
        DictionaryKeyValue info = getAppInfo();
        // These entries follow getAppInfo's three in insertion order, which fixes the order of the
        // request parameters.
        info.put("deviceModel", android.os.Build.MODEL == null ? "NA" : android.os.Build.MODEL);
        info.put("osVersion", "" + android.os.Build.VERSION.SDK_INT);
        info.put("language", Locale.getDefault().getLanguage());
        info.put("country", ExtensionManager.country);
        info.put("extensionVersion", getExtensionVersion());
        if (includeUserId) {
            info.put("deviceId", getDeviceId());
            info.put("userId", getUserId());
            info.put("launchCount", "" + ExtensionManager.launchCount);
            info.put("campaign", ExtensionManager.campaignName);
        }
        return info;
    }

    /** The parameters every backend request carries. */
    public static DictionaryKeyValue getBackendRequestParams(boolean includeUserId) {
        return getDeviceInfo(includeUserId);
    }

    /** getBackendRequestParams as "key=value&key=value", values not yet encoded (see encodeParams). */
    public static String getRequestParams(boolean includeUserId) {
        DictionaryKeyValue params = getBackendRequestParams(includeUserId);
        StringBuilder builder = new StringBuilder();
        for (Object key : params.keys()) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(key).append('=').append(params.get(key));
        }
        return builder.toString();
    }

    /** URL-encodes the values of a "key=value&key=value" string. */
    public static String encodeParams(String params) {
        StringBuilder builder = new StringBuilder();
        for (String pair : params.split("&")) {
            // Empty parts are skipped, so a=1&&b=2 becomes a=1&b=2.
            if (pair.isEmpty())
                continue;
            if (builder.length() > 0)
                builder.append('&');
            // Only the first = splits a part, so in a=b=c the value b=c is encoded whole; a part
            // without = is copied unchanged.
            int eq = pair.indexOf('=');
            if (eq < 0)
                builder.append(pair);
            else
                builder.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    /** The dictionary as a request body "key=value&key=value" with encoded keys and values. */
    public static String toUrlParameters(DictionaryKeyValue params) {
        StringBuilder builder = new StringBuilder();
        for (Object key : params.keys()) {
            if (builder.length() > 0)
                builder.append('&');
            // Unlike encodeParams, this encodes the keys too, and a null value becomes the text
            // null.
            builder.append(URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    // ---- HTTP

    public static DictionaryKeyValue getRequestErrors() {
        // Returns the live shared dictionary, not a copy, so callers see later updates.
        return requestErrors;
    }

    public static String sendHttpRequest(String url, String body, String method) {
        // This overload records its failures under id -1.
        return sendHttpRequest(url, body, method, -1);
    }

    /**
     * Sends the body as a form and returns the response text, or null on failure; the reason of a
     * failure is kept in getRequestErrors() under requestId.
     */
    public static String sendHttpRequest(String url, String body, String method, int requestId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestMethod(method);
            // A GET never writes a body, so its parameters must already be in the URL.
            if (body != null && !method.equals("GET")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200-299 is a failure, recorded as http_ plus the code (for
            // example http_404) without reading the body.
            if (code < 200 || code >= 300) {
                requestErrors.put(requestId, "http_" + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String response = new String(readAll(in), StandardCharsets.UTF_8);
                // A success clears the earlier error recorded under the same id.
                requestErrors.remove(requestId);
                return response;
            }
        } catch (Exception e) {
            // Exceptions are recorded by class name, such as SocketTimeoutException when the read
            // limit passes.
            requestErrors.put(requestId, e.getClass().getSimpleName());
            return null;
        } finally {
            // Runs on every path, including the early return for an error status.
            if (connection != null)
                connection.disconnect();
        }
    }

    public static boolean downloadFile(String url, String filePath) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Accepts only status 200, which is stricter than the 2xx range that sendHttpRequest
            // accepts.
            if (connection.getResponseCode() != 200)
                return false;
            try (InputStream in = connection.getInputStream()) {
                return writeFile(in, filePath);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // ---- analytics checkpoints

    public static void recordCheckpoint(String name) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("checkpoint", name);
        // Seconds since the extension started initializing, to one decimal: 2345 ms gives 2.3.
        params.put("timeInSec", roundToDecimal((System.currentTimeMillis() - ExtensionManager.initStartTime) / 1000f, 1));
        AnalyticsManager.logRiEvent("ri_checkpoint", params, false);
    }

    public static void afterServerFeedback() {
        recordCheckpoint("serverFeedback");
    }

    /** Logs the time since the app last came to the foreground. */
    public static void logGameTimeSpent() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // Uses the same rounding as recordCheckpoint: 61250 ms gives 61.3.
        params.put("timeInSec", roundToDecimal((System.currentTimeMillis() - ExtensionManager.startTime) / 1000f, 1));
        AnalyticsManager.logRiEvent("ri_game_time_spent", params, false);
    }

    // ---- preferences

    /** The app's default preferences. */
    public static SharedPreferences getSharedPreferences() {
        // packageName_preferences is the file Android uses for an app's default preferences.
        return getSharedPreferences(context().getPackageName() + "_preferences");
    }

    /** With gamePreferences, the file the game's own Storage (com.taltavik.platform.Storage) writes. */
    public static SharedPreferences getSharedPreferences(boolean gamePreferences) {
        return gamePreferences ? getSharedPreferences("com.taltavik.CarromParty") : getSharedPreferences();
    }

    public static SharedPreferences getSharedPreferences(String file) {
        return context().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key, String defaultValue) {
        // On the desktop the key goes to the libGDX file named by DESKTOP_DEFAULT_PREFERENCES.
        if (context() == null)
            return getSharedPrefsString(DESKTOP_DEFAULT_PREFERENCES, key, defaultValue);
        return getSharedPreferences().getString(key, defaultValue);
    }

    /**
     * On Android, apply updates the in-memory values at once and writes the file in the
     * background.
     */
    public static void savePreference(String key, String value) {
        if (context() == null)
            saveSharedPrefsString(DESKTOP_DEFAULT_PREFERENCES, key, value);
        else
            getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void removePreference(String key) {
        if (context() == null)
            removePreferenceFrom(DESKTOP_DEFAULT_PREFERENCES, key);
        else
            getSharedPreferences().edit().remove(key).apply();
    }

    /** Without an Android context (the desktop start) the named file is a libGDX preferences file. */
    private static final String DESKTOP_DEFAULT_PREFERENCES = "_preferences";

    public static String getSharedPrefsString(String file, String key, String defaultValue) {
        if (context() == null)
            return Gdx.app.getPreferences(file).getString(key, defaultValue);
        return getSharedPreferences(file).getString(key, defaultValue);
    }

    /**
     * libGDX preferences hold changes until flush, which writes them out here.
     */
    public static void saveSharedPrefsString(String file, String key, String value) {
        if (context() == null)
            Gdx.app.getPreferences(file).putString(key, value).flush();
        else
            getSharedPreferences(file).edit().putString(key, value).apply();
    }

    public static void removePreferenceFrom(String file, String key) {
        if (context() == null) {
            com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences(file);
            prefs.remove(key);
            prefs.flush();
        } else
            getSharedPreferences(file).edit().remove(key).apply();
    }

    /** Removes the preferences file itself. */
    public static void deletePreferences(String file) {
        // This method has no desktop branch and needs an Android context.
        context().deleteSharedPreferences(file);
    }

    /** Empties the preferences file and keeps it. */
    public static void clearPreferences(String file) {
        // commit, unlike the apply used elsewhere, writes synchronously, so the file is empty when
        // this returns; this method also needs an Android context.
        getSharedPreferences(file).edit().clear().commit();
    }

    // ---- files

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean writeFile(InputStream in, String filePath) throws java.io.IOException {
        File file = new File(filePath);
        // Creates any missing parent folders; an existing file is overwritten, and the whole
        // stream is held in memory before it is written.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(readAll(in));
        }
        return true;
    }

    /** From the app's assets when fromAssets, else from its files folder; null when unreadable. */
    public static String readTextFile(boolean fromAssets, String path) {
        // A relative path resolves inside the app's files folder; any failure, including the
        // desktop's missing context, gives null.
        try (InputStream in = fromAssets ? context().getAssets().open(path)
                : new java.io.FileInputStream(new File(context().getFilesDir(), path))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies a bundled asset to a file path and gives false on any failure, including a missing
     * asset.
     */
    public static boolean copyAsset(String assetPath, String filePath) {
        try (InputStream in = context().getAssets().open(assetPath)) {
            return writeFile(in, filePath);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteDirectory(File directory) {
        // listFiles gives null for a non-directory or on an I/O error, and then only the final
        // delete is tried.
        File[] files = directory.listFiles();
        if (files != null) {
            // Children go first, since a folder can be deleted only when empty; the result reports
            // only the top folder's delete.
            for (File file : files) {
                if (file.isDirectory())
                    deleteDirectory(file);
                else
                    file.delete();
            }
        }
        return directory.delete();
    }

    // ---- numbers

    public static float roundToDecimal(float value, int decimals) {
        float factor = (float) Math.pow(10, decimals);
        // Example: 12.345 with 1 decimal gives factor 10, rounds 123.45 to 123 and returns 12.3.
        return Math.round(value * factor) / factor;
    }

    /** count positions gap apart, centred on center. */
    public static float[] distributePositions(float center, int count, int gap) {
        float[] positions = new float[count];
        for (int i = 0; i < count; i++)
            positions[i] = center + (i - (count - 1) / 2f) * gap;
        return positions;
    }
}
