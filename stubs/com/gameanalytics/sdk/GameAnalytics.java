/*
 * Stand-in for com.gameanalytics.sdk.GameAnalytics (GameAnalytics Android SDK): the calls the
 * project makes. Design events are printed to the log only, once initialised with event
 * submission enabled.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.Map;

public class GameAnalytics {
    private static boolean initialized;
    private static boolean submissionEnabled = true;
    private static boolean infoLog;
    private static String userId;

    public static void configureAutoDetectAppVersion(boolean flag) {
    }

    public static void configureUserId(String id) {
        userId = id;
    }

    public static void setEnabledEventSubmission(boolean flag) {
        submissionEnabled = flag;
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        initialized = gameKey != null && secretKey != null;
    }

    public static void setEnabledInfoLog(boolean flag) {
        infoLog = flag;
    }

    public static void setEnabledVerboseLog(boolean flag) {
    }

    public static void addDesignEvent(String eventId, Map<String, Object> fields) {
        if (initialized && submissionEnabled && infoLog) {
            System.out.println("GameAnalytics(stand-in) " + userId + " " + eventId + " " + fields);
        }
    }
}
