package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.Bitmap;

/**
 * A fixed or moving block on a level board. Its kinematic body follows its bone, so an obstacle
 * the level animation moves pushes the pieces; the board skeleton draws it.
 */
public class CarromObstacle extends GameObject {
    public final Bone bone;
    public final CarromBoard board;

    public CarromObstacle(int id, Bone bone, Body body, CarromBoard board) {
        super(id);
        this.bone = bone;
        this.b2DBody = body;
        this.board = board;
        followBone();
    }

    public final void followBone() {
        position.set(bone.getWorldX(), bone.getWorldY());
        // The shape was built from the bounding box as posed, so only the position follows.
        b2DBody.setTransform(position.x * CarromBoard.pixelsToMeters, position.y * CarromBoard.pixelsToMeters, 0);
    }

    @Override
    public boolean alwaysCountAsStopped() {
        return true;
    }

    @Override
    public void update() {
        followBone();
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
            Bitmap.drawPoint(polyBatch, position.x, position.y, ColorRGBA.debugPointColor);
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
        return "OBSTACLE " + bone.getData().getName();
    }
}
