package com.taltavik.platform;

/**
 * Receives the callbacks of a SpineSkeleton: an animation completed, an animation event fired, or
 * the playing animation was replaced by another one.
 */
public interface AnimationEventListener {

    void animationStateCompleteOfSkeleton(int animationId);

    void animationEventOfSkeleton(int animationId, float time, String eventName);

    void animationInterruptedOfSkeleton(int animationId, int trackIndex);
}
