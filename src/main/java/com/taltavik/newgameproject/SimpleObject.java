package com.taltavik.newgameproject;

import com.badlogic.gdx.math.Vector2;

/**
 * The object the camera follows in the scrolling (meta-loop) scenes of another version of the
 * game. While one exists, effects drift against its moveSpeed so they stay on the scenery.
 */
public class SimpleObject {
    public static SimpleObject instance;
    public Vector2 moveSpeed = new Vector2();

    public static SimpleObject getInstance() {
        return instance;
    }
}
