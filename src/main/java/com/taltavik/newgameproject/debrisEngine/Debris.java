/*
 * Falling debris pieces drawn from a shared pool of 100 preallocated objects. Each update applies
 * gravity and velocity, then snapToGround rests the piece's bottom edge on the collision polygon
 * below it. A grounded piece stops moving and waits for its timer before flagging itself for
 * removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject {
    public static ObjectPool pool;
    public Bitmap image;

    /**
     * Builds the pool only once; later calls do nothing, and a failure is logged rather than
     * thrown.
     */
    public static void createPool() {
        if (pool == null) {
            try {
                pool = new ObjectPool();
                pool.createObjects(Debris.class, 100);
            } catch (Exception e) {
                Debug.log("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be assigned before the piece can land, since update calls it as soon as isOnGround is
     * true.
     */
    public Timer timer;

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point pointSD) {
        Bitmap.paint(polygonSpriteBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(), pointSD);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.applyVelocity(this);
        snapToGround();
        if (isOnGround) {
            velocity.setZero();
            // once resting on the ground, remove the debris when its timer runs out
            if (timer.update()) {
                timer.stop();
                setRemove(true);
            }
        }
    }

    public void snapToGround() {
        float x = position.x;
        // y is the bottom edge of the image: the centre position plus half the height.
        float y = position.y + image.getHeight() / 2;
        CollisionPoly collisionPoly = PolygonMap.getInstance().findCollisionPolyBelow(x, y, belowCollisionPoly);

        if (collisionPoly != null) {
            float c = Utility.closestValue(collisionPoly.getYIntersections(x), y);
            // Moves the centre so the bottom edge sits on the closest intersection, rounded up to
            // a whole pixel; for a 20-pixel image and an intersection at 105.3, the centre becomes
            // ceil(95.3) = 96.
            position.y = (float) Math.ceil(c - image.getHeight() / 2);
            isOnGround = true;
            // Kept so the next search passes in the last polygon the piece stood on.
            belowCollisionPoly = collisionPoly;
        } else {
            isOnGround = false;
        }
    }

    protected Debris() {
        super(0);
    }
}
