/*
 * Pooled gem sprites that wait in place for a set time and then glide to a bone of the carrom menu
 * view. initialize builds the pool of 30 and the shared skeleton resource, and it must run before
 * spawn because the constructor reads skeletonResources. spawn takes a coin from the pool, places
 * it, restarts its timer and plays the gems animation. update holds the coin still while the timer
 * runs, then eases it toward the bone each frame and calls recycle to return it to the pool.
 * releaseResources drops the pool and disposes the skeleton.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUICoins extends GameObject {
    public static ObjectPool coinPool;
    public static SkeletonResources skeletonResources;
    public static final int gemsAnimationId = PlatformService.stringToId("gems");
    // Fields
    public float progress;
    public Timer timer;

    public static void releaseResources() {
        if (coinPool != null) coinPool.clear();
        coinPool = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
            skeletonResources = null;
        }
    }


    /**
     * Returns null and logs when the pool has no free coin, so callers must check the result
     * before using it.
     */
    public static GUICoins spawn(float xPos, float yPos, float timer) {
        GUICoins coin = (GUICoins) coinPool.getNewObject(GUICoins.class);
        if (coin == null) {
            Debug.logWithLevel("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            coin.position.x = xPos;
            coin.position.y = yPos;
            coin.setRemove(false);
            coin.progress = 0;
            coin.timer.setDuration(timer);
            coin.timer.start();
            coin.animation.setAnimation(gemsAnimationId, false, -1);
        }

        return coin;
    }

    public static void initialize() {
        coinPool = new ObjectPool();
        skeletonResources = new SkeletonResources("Images/GUI/coins/", 2 * 0.21f);
        try {
            coinPool.createObjects(GUICoins.class, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recycle() {
        setRemove(true);
        coinPool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
    }

    @Override
    public void update() {
        // The coin moves only while the timer is not running, that is, before the first spawn or
        // after the stop below.
        if (!timer.isRunning()) {
            float startX = position.x;
            float endX = ViewCarromMenu.instance.gemsBone.n();
            float startY = position.y;
            float endY = ViewCarromMenu.instance.gemsBone.o();

            // Each frame moves a growing fraction of the remaining distance, because lerp starts
            // from the current position: the first frame moves 0.3% of the gap and the hundredth
            // moves 30%, so the approach speeds up until progress is clamped at 1.
            progress = progress + 0.003f;
            if (progress > 1) progress = 1;

            position.x = Utility.lerp(position.x, endX, progress);
            position.y = Utility.lerp(position.y, endY, progress);

            // The check uses the position from before this frame's lerp, so the coin is recycled
            // one frame after it comes within 10 units of the bone on both axes.
            if (Math.abs(startX - endX) < 10 && Math.abs(startY - endY) < 10) recycle();
        }
        // A finished timer is stopped here, which is what lets the movement branch above run on
        // later frames.
        if (timer.hasFinished()) timer.stop();
        animation.update();
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * The pool creates coins through this constructor, and it reads the static skeletonResources,
     * which initialize sets before it calls createObjects.
     */
    protected GUICoins() {
        super(0);
        timer = new Timer(0);
        animation = new SkeletonAnimation(this, skeletonResources);
    }
}
