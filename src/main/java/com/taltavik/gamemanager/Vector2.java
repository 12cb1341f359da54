package com.taltavik.gamemanager;

/**
 * The engine's own small 2D vector (game coordinates, y grows downwards).
 */
public class Vector2 {

    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The vector that leads from (fromX, fromY) to (toX, toY). */
    public static Vector2 between(float fromX, float fromY, float toX, float toY) {
        return new Vector2(toX - fromX, toY - fromY);
    }

    /** Scales the vector to length 1 (a zero vector stays zero). */
    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y);
        if (length != 0) {
            x /= length;
            y /= length;
        }
    }
}
