package com.taltavik.newgameproject.shop;

/**
 * Turns time spans into the clock texts shown on timers.
 */
public class Time {

    /**
     * Milliseconds as "HH:MM:SS"; a span that has run out reads "00:00:00".
     */
    public static String formatDuration(long millis) {
        return formatSeconds((int) toSeconds(millis));
    }

    /**
     * Seconds as "HH:MM:SS"; negative values count as zero.
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(secs);
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
