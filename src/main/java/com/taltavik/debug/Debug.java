package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * Engine log and debug switches. The switches are keyed by the labels of the debug panel
 * (DebugConfigView) and saved in Storage under "debug_" + label.
 */
public class Debug {
    public static boolean enabled;
    public static boolean showPaths;
    public static boolean showEntityProperties;
    public static boolean showDebugInfo;
    public static int versionCode;
    public static String[] debugStrings = new String[0];
    public static DictionaryKeyValue<String, Boolean> flags = new DictionaryKeyValue<String, Boolean>();
    public static DebugView debugView;

    /**
     * Debug builds only: turns the log on and restores the switches saved from the panel.
     */
    public static void initialize() {
        enabled = true;
        java.util.Map saved = Storage.getAll();
        if (saved == null)
            return;
        for (Object key : saved.keySet()) {
            String name = String.valueOf(key);
            if (name.startsWith("debug_"))
                setEnabled(name.substring(6), "1".equals(saved.get(key)));
        }
    }

    public static void setEnabled(String label, boolean value) {
        flags.put(label, value);
        if (label.equals("Top Level Debug (9)"))
            enabled = value;
        else if (label.equals("Collisions And Paths (C)"))
            showPaths = value;
        else if (label.equals("Show Entity Properties"))
            showEntityProperties = value;
        else if (label.equals("Display Gameplay Attributes"))
            showDebugInfo = value;
        else if (label.equals("Entity Editor"))
            DebugEntityEditor.active = value;
    }

    public static void saveEnabled(String label, boolean value) {
        Storage.putString("debug_" + label, value ? "1" : "0");
    }

    public static boolean isEnabled(String label) {
        Boolean value = flags.get(label);
        return value != null && value;
    }

    public static void log(String message) {
        if (enabled)
            System.out.println(message);
    }

    /**
     * The level is a bit mask the caller picks (e.g. 64 for "no current view" reports).
     */
    public static void logWithLevel(String message, short level) {
        if (enabled)
            System.out.println("[" + level + "] " + message);
    }

    public static void logInfo(String message) {
        System.out.println("INFO: " + message);
    }

    public static void logError(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void logException(String where, Throwable t) {
        System.err.println("EXCEPTION in " + where + ": " + t);
        if (enabled)
            t.printStackTrace();
    }

    /**
     * The debug panel; it takes the input and paint calls GameManager forwards each frame.
     */
    public static DebugView getDebugView() {
        if (debugView == null) {
            Bitmap.init();
            debugView = new DebugConfigView();
        }
        return debugView;
    }

    public static void paint(PolygonSpriteBatch batch) {
        DebugScreenDisplay.getInstance().paint(batch);
    }

    /**
     * Per frame: the skeleton-update count on screen starts again each frame.
     */
    public static void update() {
        DebugScreenDisplay.skeletonUpdateCount = 0;
        DebugScreenDisplay.skeletonListeners.clear();
    }
}
