package com.taltavik.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Something the PanelManager draws over the game. A pointer method returns true when the panel
 * took the touch, so the game does not get it.
 */
public abstract class Panel {
    public abstract void update();

    public abstract void paint(PolygonSpriteBatch batch);

    public abstract boolean pointerPressed(int pointer, float x, float y);

    public abstract boolean pointerReleased(int pointer, float x, float y);
}
