/*
 * Gathers debug text for the screen in static state: addDebugText keeps one value per label,
 * addSkeletonListener collects distinct listeners, and paint draws a skeleton line followed by
 * each label with its value. Debug.update resets the count and listeners each frame, so they show
 * only the current frame.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Labelled debug lines drawn over the game. A line keeps its label and shows the last value
 * given for it.
 */
public class DebugScreenDisplay {
    public static boolean enabled;
    public static int skeletonUpdateCount;
    public static ArrayList<AnimationEventListener> skeletonListeners = new ArrayList<AnimationEventListener>();
    public static DictionaryKeyValue<String, String> lines = new DictionaryKeyValue<String, String>();
    public static DebugScreenDisplay instance;

    public static DebugScreenDisplay getInstance() {
        if (instance == null)
            instance = new DebugScreenDisplay();
        return instance;
    }

    public static void addDebugText(String label, Object value) {
        // A repeated label replaces its earlier value; String.valueOf turns a null value into
        // "null".
        lines.put(label, String.valueOf(value));
    }

    public static void addSkeletonListener(AnimationEventListener listener) {
        // A listener added twice is kept once.
        if (!skeletonListeners.contains(listener))
            skeletonListeners.add(listener);
    }

    public void paint(PolygonSpriteBatch batch) {
        // Draws when either this class's switch or Debug.enabled is on.
        if (!enabled && !Debug.enabled)
            return;
        float y = 40;
        Bitmap.drawString(batch, "skeletons " + skeletonUpdateCount + " / " + skeletonListeners.size(), 10, y);
        Object[] labels = lines.getAllKeys();
        for (int i = 0; i < labels.length; i++) {
            // Each line sits 30 below the previous one: with two labels, y runs 40, 70, 100.
            y += 30;
            Bitmap.drawString(batch, labels[i] + " " + lines.get(labels[i]), 10, y);
        }
    }
}
