package com.taltavik.riextensions.utilities;

/**
 * Log output of the extension layer. Plain log lines show only while enabled (the remote config's
 * "debugLogs" turns it on); errors and exceptions always show.
 */
public class Debug {
    public static boolean enabled = false;

    public static void setDebugLogs(boolean debugLogs) {
        enabled = debugLogs;
    }

    public static void log(String message) {
        if (enabled)
            System.out.println(message);
    }

    public static void logError(String message) {
        System.err.println(message);
    }

    public static void logException(String where, Throwable e) {
        System.err.println(where + ": " + e);
        if (enabled)
            e.printStackTrace();
    }
}
