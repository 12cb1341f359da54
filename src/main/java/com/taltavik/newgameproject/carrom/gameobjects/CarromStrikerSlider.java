package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.carrom.StrikerLimitBones;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The handle under the board that places the striker along its line. The handle runs between
 * the handleLeft and handleRight bones at the height of the handle bone and maps linearly onto
 * the current striker line, from its minLimit to its maxLimit. It shows the striker's skin.
 */
public class CarromStrikerSlider extends GameObject {
    public static CarromStrikerSlider instance;

    public final CarromBoard board;
    public final Bone handleLeft;
    public final Bone handleRight;
    public final Bone handle;
    public boolean dragging;
    // AI turns: the handle only follows the striker
    public boolean locked;
    // set once the handle has been dragged in the current turn
    public boolean active;
    public boolean hidden;
    public CollisionSpine collision;
    public float dragOffsetX;

    public CarromStrikerSlider(int id, CarromBoard board, Bone handleLeft, Bone handleRight, Bone handle) {
        super(id);
        instance = this;
        this.board = board;
        this.handleLeft = handleLeft;
        this.handleRight = handleRight;
        this.handle = handle;
        position.set(handle.getWorldX(), handle.getWorldY());
        animation = new SkeletonAnimation(this, BitmapCacher.strickersSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        updateSkeletonPosition();
    }

    /**
     * Ends any drag in progress without moving the striker.
     */
    public static void cancelDrag() {
        if (instance != null) {
            instance.resetDrag();
        }
    }

    /**
     * Moves the handle to where the board's striker is (the AI slides the striker itself).
     */
    public static void updateFromStriker() {
        if (instance != null && instance.board.striker != null) {
            instance.setStrikerX(instance.getLimits().isHorizontal ? instance.board.striker.position.x : instance.board.striker.position.y);
        }
    }

    public void resetDrag() {
        dragging = false;
    }

    public final StrikerLimitBones getLimits() {
        if (board.striker != null && board.striker.limitBones != null) {
            return board.striker.limitBones;
        }
        return board.bottomLimit;
    }

    public final float getMinX() {
        return Math.min(handleLeft.getWorldX(), handleRight.getWorldX());
    }

    public final float getMaxX() {
        return Math.max(handleLeft.getWorldX(), handleRight.getWorldX());
    }

    /**
     * Shows the handle where the striker at x is.
     */
    public void setStrikerX(float x) {
        StrikerLimitBones limits = getLimits();
        float min = limits.isHorizontal ? limits.minLimit.getWorldX() : limits.minLimit.getWorldY();
        float max = limits.isHorizontal ? limits.maxLimit.getWorldX() : limits.maxLimit.getWorldY();
        float t = max == min ? 0.5f : (x - min) / (max - min);
        position.x = getMinX() + Utility.clamp(0f, 1f, t) * (getMaxX() - getMinX());
        updateSkeletonPosition();
    }

    /**
     * The striker x for the handle's current place.
     */
    public final float getStrikerX() {
        StrikerLimitBones limits = getLimits();
        float min = limits.minLimit.getWorldX();
        float max = limits.maxLimit.getWorldX();
        float t = getMaxX() == getMinX() ? 0.5f : (position.x - getMinX()) / (getMaxX() - getMinX());
        return min + t * (max - min);
    }

    public void setStrikerSkin(String skinName) {
        animation.setAnimation(PlatformService.stringToId(skinName), true, -1);
        updateSkeletonPosition();
    }

    public void moveTo(int x) {
        position.x = Utility.clamp(getMinX(), getMaxX(), x);
        updateSkeletonPosition();
    }

    public boolean isWithinWidth(int x) {
        return x >= getMinX() - 40 && x <= getMaxX() + 40;
    }

    public final void updateSkeletonPosition() {
        animation.spineSkeleton.skeleton.setX(position.x);
        animation.spineSkeleton.skeleton.setY(position.y);
        animation.update();
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        if (locked || hidden || board.striker == null || board.striker.aiming) {
            return false;
        }
        // The handle is grabbed within 70 px of its centre.
        if (Math.abs(x - position.x) <= 70 && Math.abs(y - position.y) <= 70) {
            dragging = true;
            active = true;
            dragOffsetX = x - position.x;
            return true;
        }
        return false;
    }

    @Override
    public void pointerDragged(int x, int y) {
        if (!dragging) {
            return;
        }
        position.x = Utility.clamp(getMinX(), getMaxX(), x - dragOffsetX);
        updateSkeletonPosition();
        board.striker.setX(getStrikerX());
    }

    /**
     * Ends the drag. A striker dropped onto a token is moved to the nearest free spot.
     */
    @Override
    public boolean pointerReleased(int x, int y) {
        if (!dragging) {
            return false;
        }
        dragging = false;
        board.striker.computeTargetPosition();
        return true;
    }

    @Override
    public boolean alwaysCountAsStopped() {
        return true;
    }

    @Override
    public void update() {
        // While a turn is being set up the handle shows where the striker is.
        if (!dragging && board.striker != null && board.turnActive) {
            setStrikerX(getLimits().isHorizontal ? board.striker.position.x : board.striker.position.y);
        }
        updateSkeletonPosition();
        collision.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
        if (hidden) {
            return;
        }
        SpineSkeleton.drawAt(polyBatch, animation.spineSkeleton.skeleton, camera);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camera) {
        if (Debug.enabled) {
            Bitmap.drawLine(polyBatch, getMinX(), position.y, getMaxX(), position.y, 2, 0, 255, 255, 255);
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
}
