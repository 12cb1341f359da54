package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeleton;

/**
 * An animation an entity plays: which one is playing, how to start another, and the per-frame
 * step. The skeleton it drives is in spineSkeleton.
 */
public abstract class Animation {

    public SpineSkeleton spineSkeleton;
    /** Id of the animation last started with setAnimation. */
    public int currentAnimation = -1;

    /**
     * Starts an animation. With forceRestart false, an animation that is already playing keeps
     * running; loopCount -1 loops for ever.
     */
    public abstract void setAnimation(int animationId, boolean forceRestart, int loopCount);

    public abstract void update();

    public abstract void deallocate();
}
