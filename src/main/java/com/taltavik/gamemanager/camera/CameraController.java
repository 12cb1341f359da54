/*
 * Static camera state: playEffect records which effect runs and when it began, in wall-clock
 * milliseconds, and logs it; getEndY derives the bottom of the followed range from startY and
 * endY.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;

/**
 * Camera effects (screen shakes) started by skeleton events, and the vertical range the
 * gameplay camera follows.
 */
public class CameraController {
    public static boolean active;
    public static int currentEffect = -1;
    public static long effectStartTime;
    public static float startY;
    public static float endY;

    public static void setActive(boolean active) {
        CameraController.active = active;
    }

    public static void playEffect(int effect, String eventDebugInfo) {
        currentEffect = effect;
        effectStartTime = System.currentTimeMillis();
        Debug.log("CameraController.playEffect " + effect + " " + eventDebugInfo);
    }

    public static float getStartY() {
        return startY;
    }

    /**
     * An endY not greater than startY counts as unset: with startY 100 and endY 0, the range ends
     * at 100 plus one screen height.
     */
    public static float getEndY() {
        return endY > startY ? endY : startY + GameManager.screenHeight;
    }
}
