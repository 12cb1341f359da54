/*
 * Shows a power-up over a hole: the constructor copies the hole's position, makes sure the shared
 * power-up skeleton is loaded, and loops the animation whose id comes from the power-up's name.
 * Each update pins the skeleton to the current position and advances it; paint draws it unless
 * hide is set.
 */
package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A power-up waiting in a hole ("superAim", "removePuck", "extraTime" or "extraShot"). It is
 * collected when a token is potted into that hole, and is drawn over the hole with the power-up
 * skeleton's animation of the same name.
 */
public class CarromPowerUp extends GameObject {
    public final String name;
    public final CarromBoardHole hole;

    public CarromPowerUp(String name, CarromBoardHole hole) {
        super(387);
        this.name = name;
        this.hole = hole;
        position.set(hole.position.x, hole.position.y);
        // The shared skeleton has to be loaded before the next line reads it.
        BitmapCacher.loadPowerupsSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.powerupsSkeleton);
        animation.setAnimation(PlatformService.stringToId(name), true, -1);
        animation.spineSkeleton.skeleton.setX(position.x);
        animation.spineSkeleton.skeleton.setY(position.y);
        // Poses the skeleton at the hole right away, so it is placed correctly even before the
        // first update.
        animation.update();
    }

    @Override
    public void update() {
        // The position is copied again each frame, so the skeleton follows it if it changes.
        animation.spineSkeleton.skeleton.setX(position.x);
        animation.spineSkeleton.skeleton.setY(position.y);
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
        // While hidden, the animation still advances in update; only drawing stops.
        if (hide) {
            return;
        }
        SpineSkeleton.drawAt(polyBatch, animation.spineSkeleton.skeleton, camera);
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
        return "POWERUP " + name;
    }
}
