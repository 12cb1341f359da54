package com.taltavik.gamemanager.collisions;

/**
 * A closed polygon of the map's ground, given as x0, y0, x1, y1, ... in world coordinates.
 */
public class CollisionPoly extends Collision {

    public float[] vertices;

    public CollisionPoly(float[] vertices) {
        this.vertices = vertices;
    }

    /** The y values where the vertical line at x crosses the polygon's edges. */
    public float[] getYIntersections(float x) {
        int count = vertices.length / 2;
        float[] found = new float[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            float x1 = vertices[2 * i], y1 = vertices[2 * i + 1];
            int j = (i + 1) % count;
            float x2 = vertices[2 * j], y2 = vertices[2 * j + 1];
            if (x1 == x2)
                continue;
            if ((x >= x1 && x <= x2) || (x >= x2 && x <= x1)) {
                found[n++] = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
            }
        }
        float[] result = new float[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }
}
