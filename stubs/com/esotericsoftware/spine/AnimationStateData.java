/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Keeps the mix durations the game sets; the stand-in switches animations
 * without blending them.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.ObjectMap;

public class AnimationStateData
{
    final SkeletonData skeletonData;
    final ObjectMap<String, Float> mixes = new ObjectMap<>();

    public AnimationStateData(SkeletonData skeletonData)
    {
        this.skeletonData = skeletonData;
    }

    /** getSkeletonData */
    public SkeletonData b()
    {
        return skeletonData;
    }

    /** setMix */
    public void c(Animation from, Animation to, float duration)
    {
        mixes.put(from.name + "\n" + to.name, duration);
    }

    /** setMix by names; an unknown name is an error. */
    public void d(String fromName, String toName, float duration)
    {
        Animation from = skeletonData.b(fromName);
        if (from == null)
            throw new IllegalArgumentException("Animation not found: " + fromName);
        Animation to = skeletonData.b(toName);
        if (to == null)
            throw new IllegalArgumentException("Animation not found: " + toName);
        c(from, to, duration);
    }

    public float getMix(Animation from, Animation to)
    {
        return mixes.get(from.name + "\n" + to.name, 0f);
    }
}
