package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.collisions.CollisionSpine;

/**
 * Hit tests on the bounding boxes of a SkeletonRI, with the game's CollisionSpine.
 */
public class CollisionSpineRI extends CollisionSpine {
    public CollisionSpineRI(SkeletonRI skeleton) {
        super(skeleton.skeleton);
    }
}
