package com.taltavik.gamemanager;

/**
 * An axis-aligned rectangle in world coordinates (y grows downwards).
 */
public class Rect {

    public float left, top, right, bottom;

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    public boolean contains(Point point) {
        return point.x >= left && point.x <= right && point.y >= top && point.y <= bottom;
    }

    /** True when the box [l, r] x [t, b] overlaps this rectangle (touching counts). */
    public boolean intersects(float l, float t, float r, float b) {
        return l <= right && r >= left && t <= bottom && b >= top;
    }
}
