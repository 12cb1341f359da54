package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

/**
 * The posed skeleton of a SpineSkeletonRI: its position and its bones by name.
 */
public class SkeletonRI {
    public final Skeleton skeleton;

    public SkeletonRI(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public void setX(float x) {
        skeleton.setX(x);
    }

    public void setY(float y) {
        skeleton.setY(y);
    }

    /** null when the skeleton has no bone of that name. */
    public BoneRI findBone(String name) {
        Bone bone = skeleton.findBone(name);
        return bone == null ? null : new BoneRI(bone);
    }
}
