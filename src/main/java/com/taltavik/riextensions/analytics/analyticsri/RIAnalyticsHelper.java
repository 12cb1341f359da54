/*
 * Gives the RI analytics agent file storage, a private preference group and form-encoded HTTP
 * uploads. Every file and preference call goes through getClient, so a non-null context must exist
 * first; otherwise dereferencing it throws NullPointerException. File reads and writes share the
 * class lock, and upload helpers combine getDefaultParameters with toParameterString before
 * sendRequest.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files, preferences and HTTP for the RI analytics agent. Files live in the app's files folder,
 * preferences in their own group; the client is the app's context, without which the agent stays
 * off.
 */
public class RIAnalyticsHelper {
    public static final String PREFERENCES_NAME = "ri_analytics_prefs";

    public static Context getClient() {
        // The instanceof check also covers a null activity, so the result is null instead of a
        // ClassCastException.
        if (ExtensionManager.activity instanceof Context) {
            return (Context) ExtensionManager.activity;
        }
        return null;
    }

    public static SharedPreferences getPreferences() {
        // The preferences are kept under their own name, so these keys stay separate from other
        // preference groups.
        return getClient().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void savePreference(String key, String value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferences().edit().putString(key, value).commit();
    }

    public static File getFile(String name) {
        // A relative name resolves inside the app's private files folder.
        return new File(getClient().getFilesDir(), name);
    }

    public static boolean fileExists(String name) {
        return getFile(name).exists();
    }

    /**
     * Synchronized on the class like the writers, so a read never overlaps a write from this
     * class. A missing file returns "", the same as an empty one; use fileExists to tell them
     * apart.
     */
    public static synchronized String readFile(String name) {
        try {
            return new String(Files.readAllBytes(getFile(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static synchronized void writeFile(String name, String data) {
        // Passing append as false truncates the file before writing.
        appendFile(name, data, false);
    }

    /**
     * Adds data at the end of the file, or replaces its content when append is false.
     */
    public static synchronized void appendFile(String name, String data, boolean append) {
        // FileOutputStream creates a missing file. Try-with-resources closes the stream even when
        // the write fails.
        try (OutputStream out = new FileOutputStream(getFile(name), append)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Errors are only printed, so the caller cannot tell that the data was lost.
            e.printStackTrace();
        }
    }

    /**
     * Form fields sent with every upload: who sends (app, version, user, device) and from where.
     */
    public static DictionaryKeyValue getDefaultParameters() {
        DictionaryKeyValue parameters = new DictionaryKeyValue();
        parameters.put("packageName", Utility.getPackageName());
        parameters.put("appVersion", Utility.getAppVersionName());
        parameters.put("userId", Utility.getUserId());
        parameters.put("deviceId", Utility.getDeviceId());
        parameters.put("extensionVersion", Utility.getExtensionVersion());
        parameters.put("installSource", ExtensionManager.getInstallSource());
        parameters.put("platform", "android");
        parameters.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTime());
        return parameters;
    }

    /**
     * "key=value&key2=value2", each part URL-encoded.
     */
    public static String toParameterString(DictionaryKeyValue parameters) {
        StringBuilder builder = new StringBuilder();
        // Example: {a: "x y", b: null} gives "a=x+y&b=", because URLEncoder turns a space into '+'
        // and a null value becomes empty.
        Object[] keys = parameters.keys();
        for (Object key : keys) {
            Object value = parameters.get(key);
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8));
            builder.append('=');
            builder.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    /**
     * Sends the form parameters to the URL with the method (timeouts in ms) and returns the
     * reply body, or null when the request fails or the server answers with an error status.
     */
    public static String sendRequest(String url, int connectTimeout, int readTimeout, String parameters, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only non-GET methods write the parameters as the body; a GET request sends none of
            // them.
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(parameters.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits within the connect and read timeouts.
            int status = connection.getResponseCode();
            // Only 2xx counts as success: 404 or 500 return null, and 204 returns "" because its
            // body is empty.
            if (status < 200 || status >= 300) {
                RIAnalyticsDebug.log("Upload answered " + status, "RIAnalyticsHelper", "Error");
                return null;
            }
            StringBuilder response = new StringBuilder();
            try (InputStream in = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                // readLine strips line breaks, so "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            return response.toString();
        } catch (Exception e) {
            RIAnalyticsDebug.log("Request failed: " + e, "RIAnalyticsHelper", "Error");
            return null;
        } finally {
            // Runs on every exit path, including the early error return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
