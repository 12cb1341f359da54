/*
 * Prints analytics log lines to standard output, but only while the static debugEnabled flag is
 * on. The shorter log overloads fill in the tag "RIAnalytics" and the level "Info", then pass down
 * to the three-argument form, which does the check.
 */
package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Log of the RI analytics agent, printed only while enabled (app-init ri_analytics_config
 * showLogs).
 */
public class RIAnalyticsDebug {
    public static boolean debugEnabled = false;

    public static void enableDebug() {
        debugEnabled = true;
    }

    public static void disableDebug() {
        debugEnabled = false;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String message) {
        log(message, "RIAnalytics");
    }

    public static void log(String message, String tag) {
        log(message, tag, "Info");
    }

    public static void log(String message, String tag, String level) {
        // The flag is read on every call, so toggling it takes effect immediately.
        if (debugEnabled) {
            System.out.println("<<RIAnalytics>> [" + level + "] " + tag + ": " + message);
        }
    }
}
