package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base of the debug panel. GameManager forwards every input and paint to it after the current
 * view has had them.
 */
public abstract class DebugView {
    public int id;

    public abstract void onUpdate();

    public abstract void paint(PolygonSpriteBatch spriteBatch);

    public abstract void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha);

    public abstract void paint3D(ModelBatch modelBatch);

    public abstract void pointerPressed(int pointerId, int x, int y);

    public abstract void pointerDragged(int pointerId, int x, int y);

    public abstract void pointerReleased(int pointerId, int x, int y);

    public abstract void keyPressed(int keyCode, int unicode);

    public abstract void keyReleased(int keyCode, int unicode);

    public abstract void keyTyped(int keyCode, int unicode);

    /**
     * Swipes are not used by the panel.
     */
    public void swiped(int direction, int force) {
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onExit();

    public abstract void onMessageSent(String serializedMessage);

    public abstract void onMessageReceived(String serializedMessage);

    public abstract void onTextInput(int requestCode, String input);

    public abstract void onDialogResult(int requestCode, int responseCode, String[] responseValues);

    /**
     * The panel is gone: Debug builds a new one when it is next asked for.
     */
    public void destroy() {
        if (Debug.debugView == this)
            Debug.debugView = null;
    }

    public abstract void deallocate();
}
