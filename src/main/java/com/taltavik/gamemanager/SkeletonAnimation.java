package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * The Spine skeleton of an entity. The entity listens to it, and each update places the skeleton
 * at the entity's position before advancing it.
 */
public class SkeletonAnimation extends Animation {

    public Entity entity;

    public SkeletonAnimation(Entity entity, SkeletonResources resources) {
        this.entity = entity;
        this.spineSkeleton = new SpineSkeleton(entity, resources);
    }

    @Override
    public void setAnimation(int animationId, boolean forceRestart, int loopCount) {
        if (!forceRestart && animationId == currentAnimation)
            return;
        currentAnimation = animationId;
        spineSkeleton.playAnimation(animationId, loopCount);
    }

    @Override
    public void update() {
        spineSkeleton.skeleton.setPosition(entity.position.x, entity.position.y);
        spineSkeleton.update();
    }

    /**
     * Puts the skeleton back in its setup pose and forgets the current animation, so the next
     * setAnimation starts afresh.
     */
    public void reset() {
        spineSkeleton.skeleton.setBonesToSetupPose();
        spineSkeleton.skeleton.setSlotsToSetupPose();
        currentAnimation = -1;
    }

    @Override
    public void deallocate() {
        if (spineSkeleton != null)
            spineSkeleton.deallocate();
        spineSkeleton = null;
        entity = null;
    }
}
