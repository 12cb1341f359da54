package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * A view the extension layer shows over the game (ExtensionGDX.openGameView). It gets the input
 * first: a key or pointer method returns true when it used the event, and the game then does not
 * see it.
 */
public abstract class GameView {
    public final String name;
    public final int id;
    public final DictionaryKeyValueTyped viewData;

    public GameView(String name, int id, DictionaryKeyValueTyped viewData) {
        this.name = name;
        this.id = id;
        this.viewData = viewData;
    }

    public abstract void update();

    public abstract void paint(PolygonSpriteBatch batch);

    public abstract void deallocate();

    public abstract boolean keyPressed(int keyCode);

    public abstract boolean keyReleased(int keyCode);

    public abstract void keyHeld(int keyCode);

    public abstract boolean pointerPressed(int pointer, float x, float y);

    public abstract boolean pointerReleased(int pointer, float x, float y);
}
