package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;

/**
 * A bone of a SkeletonRI: its world position and world scale.
 */
public class BoneRI {
    public final Bone bone;

    public BoneRI(Bone bone) {
        this.bone = bone;
    }

    public float getX() {
        return bone.getWorldX();
    }

    public float getY() {
        return bone.getWorldY();
    }

    /** World scale (the stand-in's h()). */
    public float getScale() {
        return bone.h();
    }
}
