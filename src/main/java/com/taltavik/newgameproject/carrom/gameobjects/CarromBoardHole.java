package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.Bitmap;

/**
 * A pocket. Its body is a sensor circle of the shared radius; the contact listener puts a piece
 * whose centre comes inside the circle into the hole. leftEdge and rightEdge are the two sides of
 * the pocket mouth, seen from the board centre.
 */
public class CarromBoardHole extends GameObject {
    public static float radius = 34;

    public Bone bone;
    public Point leftEdge = new Point();
    public Point rightEdge = new Point();
    public CarromPowerUp powerUp;

    public CarromBoardHole(int id, Body body, Bone bone) {
        super(id);
        this.b2DBody = body;
        this.bone = bone;
        position.set(bone.getWorldX(), bone.getWorldY());

        // The mouth is the diameter across the line from the board centre to the hole.
        float centreX = GameManager.screenWidth / 2;
        float centreY = GameManager.screenHeight * 0.55f;
        if (CarromBoard.getInstance() != null) {
            centreX = CarromBoard.getInstance().centerX;
            centreY = CarromBoard.getInstance().centerY;
        }
        float angle = (float) Utility.angleBetween(centreX, centreY, position.x, position.y);
        leftEdge.set(Utility.getRotatedPointX(position.x, position.y, position.x + radius, position.y, angle + 90),
                Utility.getRotatedPointY(position.x, position.y, position.x + radius, position.y, angle + 90));
        rightEdge.set(Utility.getRotatedPointX(position.x, position.y, position.x + radius, position.y, angle - 90),
                Utility.getRotatedPointY(position.x, position.y, position.x + radius, position.y, angle - 90));
    }

    public void setPowerUp(CarromPowerUp powerUp) {
        this.powerUp = powerUp;
    }

    /**
     * The power-up entity is flagged for removal and forgotten.
     */
    public void removePowerUp() {
        if (powerUp != null) {
            powerUp.setRemove(true);
        }
        powerUp = null;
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
            Bitmap.drawCircle(polyBatch, position.x, position.y, radius, 2, 20, 0, 255, 0, 255, camera);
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
        return "HOLE(" + (int) position.x + ", " + (int) position.y + ")";
    }
}
