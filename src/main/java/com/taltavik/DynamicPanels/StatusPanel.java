package com.taltavik.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;

/**
 * One line of status text (such as "Downloading.. bundle") at the top left of the screen, shown
 * for three seconds after the last showStatus. It takes no touches.
 */
public class StatusPanel extends Panel {
    public static final long SHOW_TIME_MS = 3000;

    private volatile String text;
    private volatile long shownAt;

    public synchronized void showStatus(String status, String detail) {
        text = status + " " + detail;
        shownAt = System.currentTimeMillis();
    }

    @Override
    public synchronized void update() {
        if (text != null && System.currentTimeMillis() - shownAt > SHOW_TIME_MS)
            text = null;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        String line = text;
        if (line != null)
            // align 8: left (libGDX Align.left)
            ExtensionGDX.drawString(line, 20, 40, 0.6f, 8);
    }

    @Override
    public boolean pointerPressed(int pointer, float x, float y) {
        return false;
    }

    @Override
    public boolean pointerReleased(int pointer, float x, float y) {
        return false;
    }
}
