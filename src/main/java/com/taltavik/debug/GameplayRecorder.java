package com.taltavik.debug;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Records the touches of a play session while isRecording is set (debug panel "Screen
 * Recorder").
 */
public class GameplayRecorder {
    public static boolean isRecording;
    public static long startTime = System.currentTimeMillis();
    public static ArrayList<String> events = new ArrayList<String>();

    public static void recordTouch(String tag, Point point, boolean pressed) {
        events.add((System.currentTimeMillis() - startTime) + ";" + tag + ";" + point.x + ";" + point.y + ";" + pressed);
    }
}
