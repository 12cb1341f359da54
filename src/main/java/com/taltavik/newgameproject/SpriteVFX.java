/*
 * Plays a pooled frame-by-frame sprite effect. loadSpriteFrame caches each sequence once by its
 * path id, and initVFXPool builds a pool of 10 effects once. createVFX takes an effect from that
 * pool, sets it up and adds it to the carrom board, or to the polygon map when there is no board.
 * update steps through the frames and flags the effect for removal after its last play, and
 * onDestroy hands it back to the pool. _deallocateStatic disposes every cached sequence.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.util.HashMap;

/**
 * A short frame-by-frame effect (e.g. side confetti) drawn from a sprite sequence loaded with
 * loadSpriteFrame. The sequence's id is PlatformService.stringToId of its path.
 */
public class SpriteVFX extends GameObject {
    /**
     * Frames per second at speed 1.
     */
    public static final float BASE_FPS = 30f;

    public static ObjectPool pool;
    public static HashMap<Integer, SpriteFrame[]> frameSets = new HashMap<>();

    /**
     * Fractional frame position; its integer part is the index paint draws.
     */
    public SpriteFrame[] frames;
    public float frameTime;
    public float speed;
    public boolean loop;
    /**
     * Counts plays including the current one; used only when loop is false.
     */
    public int loopsLeft;
    public float angle;
    public boolean flipX;
    public Entity caller;

    public SpriteVFX() {
        super(423);
    }

    public static void loadSpriteFrame(String path) {
        int id = PlatformService.stringToId(path);
        // Loading the same path twice does nothing.
        if (frameSets.containsKey(id)) {
            return;
        }
        try {
            // On failure nothing is stored, so createVFX returns null for this id.
            frameSets.put(id, SpriteFrame.loadFrames(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initVFXPool() {
        // Later calls keep the existing pool and its objects.
        if (pool != null) {
            return;
        }
        try {
            pool = new ObjectPool();
            pool.createObjects(SpriteVFX.class, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the sequence animId at (x, y), rotated by angle degrees, loopCount times (or for ever
     * with loop), at speed times BASE_FPS, mirrored with flipX. Returns null when the sequence is
     * not loaded or the pool is empty.
     */
    public static Entity createVFX(int animId, float x, float y, boolean loop, int loopCount, int angle, float speed, boolean flipX, Entity caller) {
        SpriteFrame[] frames = frameSets.get(animId);
        if (frames == null || frames.length == 0 || pool == null) {
            return null;
        }
        SpriteVFX vfx = (SpriteVFX) pool.getNewObject(SpriteVFX.class);
        if (vfx == null) {
            Debug.log("SpriteVFX Pool Empty");
            return null;
        }
        vfx.frames = frames;
        vfx.position.x = x;
        vfx.position.y = y;
        vfx.loop = loop;
        vfx.loopsLeft = loopCount;
        vfx.angle = angle;
        vfx.speed = speed;
        vfx.flipX = flipX;
        vfx.caller = caller;
        vfx.frameTime = 0;
        // A reused pooled effect may still carry the remove flag from its last use.
        vfx.setRemove(false);
        if (CarromBoard.getInstance() != null) {
            CarromBoard.getInstance().entities.add(vfx);
        } else {
            PolygonMap.getInstance().addEntity(vfx);
        }
        return vfx;
    }

    /**
     * Frees the pooled effects and the loaded sequences.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            pool.clear();
        }
        pool = null;
        for (SpriteFrame[] frames : frameSets.values()) {
            SpriteFrame.disposeFrames(frames);
        }
        frameSets.clear();
    }

    @Override
    public void update() {
        frameTime += deltaTime * speed * BASE_FPS;
        // A loop, not an if, because one large step can pass several whole plays.
        while (frameTime >= frames.length) {
            if (loop) {
                // With 10 frames, frameTime 12.4 wraps to 2.4.
                frameTime %= frames.length;
            } else if (--loopsLeft > 0) {
                frameTime -= frames.length;
            } else {
                // Clamping to the last frame keeps paint's index valid until removal and ends the
                // while loop.
                frameTime = frames.length - 1;
                setRemove(true);
            }
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        Bitmap bitmap = frames[(int) frameTime].bitmap;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The bitmap is centred on position, with its centre as the pivot, and flipX mirrors it by
        // negating the x scale.
        Bitmap.drawTransformed(batch, bitmap, position.x - width / 2 - cameraOffset.x, position.y - height / 2 - cameraOffset.y,
                width / 2, height / 2, angle, flipX ? -getScaleX() : getScaleX(), getScaleY());
    }

    @Override
    public void onDestroy() {
        if (pool != null) {
            pool.returnObject(this);
        }
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void resetGameObject() {
        // Drops the shared frame array and the caller so a pooled effect keeps neither alive.
        frames = null;
        caller = null;
        frameTime = 0;
    }
}
