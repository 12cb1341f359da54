package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.carrom.CarromBoardEntityCreator;
import com.taltavik.platform.Bitmap;

/**
 * One board edge. The points are kept in pixels. normalDirection names the side of the board the
 * edge belongs to ("top", "bottom", "left", "right"); its normal points into the board.
 */
public class CarromBoardBoundary extends GameObject {
    public final CarromBoard board;
    public final String normalDirection;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float normalX;
    public float normalY;

    public CarromBoardBoundary(int id, Body body, CarromBoard board, String normalDirection) {
        super(id);
        this.b2DBody = body;
        this.board = board;
        this.normalDirection = normalDirection;
        // Game coordinates run downwards, so the top edge has the smaller y.
        if (normalDirection.equals("top")) {
            normalY = 1;
        } else if (normalDirection.equals("bottom")) {
            normalY = -1;
        } else if (normalDirection.equals("left")) {
            normalX = 1;
        } else if (normalDirection.equals("right")) {
            normalX = -1;
        }
    }

    public void setPoints(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        position.set((x1 + x2) / 2, (y1 + y2) / 2);
    }

    /**
     * Where a token moving from (fromX, fromY) toward (toX, toY) touches this edge: the edge is
     * moved inward by the token radius. Null when the segment does not reach it.
     */
    public Vector2 getIntersection(float fromX, float fromY, float toX, float toY) {
        return intersect(fromX, fromY, toX, toY, CarromBoardEntityCreator.tokenRadius);
    }

    /**
     * The same for the striker, whose radius is 28 px.
     */
    public Vector2 getNearestIntersection(float fromX, float fromY, float toX, float toY) {
        return intersect(fromX, fromY, toX, toY, 28);
    }

    public final Vector2 intersect(float fromX, float fromY, float toX, float toY, float offset) {
        Vector2 hit = new Vector2();
        // The edge is lengthened by the offset too, so a path into a corner still meets it.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float ex = len == 0 ? 0 : dx / len * offset;
        float ey = len == 0 ? 0 : dy / len * offset;
        float ox = normalX * offset;
        float oy = normalY * offset;
        if (Intersector.intersectSegments(fromX, fromY, toX, toY,
                x1 - ex + ox, y1 - ey + oy, x2 + ex + ox, y2 + ey + oy, hit)) {
            return hit;
        }
        return null;
    }

    @Override
    public boolean alwaysCountAsStopped() {
        return true;
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camera) {
        if (Debug.enabled) {
            Bitmap.drawLine(polyBatch, x1, y1, x2, y2, 2, 255, 255, 0, 255);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int animId) {
    }

    @Override
    public void animationEvent(int animId, float time, String name) {
    }

    @Override
    public String toString() {
        return "BOUNDARY " + normalDirection;
    }
}
