package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * An animated skeleton of the extension layer, on the game's SpineSkeleton: the listener hears of
 * its completed animations and events. Each one is registered with the game's client.
 */
public class SpineSkeletonRI {
    public final SpineSkeleton spineSkeleton;
    public final SkeletonRI skeleton;

    public SpineSkeletonRI(AnimationEventListener listener, SkeletonResourcesRI resources) {
        spineSkeleton = new SpineSkeleton(listener, resources);
        skeleton = new SkeletonRI(spineSkeleton.skeleton);
        ExtensionGDX.registerSpineSkeleton(this);
    }

    /** animationId as from PlatformService.stringToId. */
    public void setAnimation(int animationId, boolean loop) {
        spineSkeleton.setAnimationLooping(animationId, loop);
    }

    public int getCurrentAnimation() {
        return spineSkeleton.animationId;
    }

    public void update() {
        spineSkeleton.update();
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, SkeletonRI skeleton) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
    }
}
