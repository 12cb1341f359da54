package com.taltavik.newgameproject.carrom;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineSkeleton;

/**
 * The three bones of one striker line on the board skeleton: its two ends and the spot where the
 * striker is placed. For side "bottom" the bones are "bottomMin", "bottomMax" and
 * "bottomStriker". minLimit is the end with the smaller x (smaller y on a vertical line).
 */
public class StrikerLimitBones {
    public Bone minLimit;
    public Bone maxLimit;
    public Bone strikerBone;
    public final String side;
    // true for the bottom and right lines, whose outer side has the larger coordinate (game
    // coordinates run downwards): the striker slides in from +200 px instead of -200 px
    public boolean flipped;
    public boolean isHorizontal;

    public StrikerLimitBones(SpineSkeleton boardSkeleton, String side) {
        this.side = side;
        minLimit = boardSkeleton.skeleton.findBone(side + "Min");
        maxLimit = boardSkeleton.skeleton.findBone(side + "Max");
        strikerBone = boardSkeleton.skeleton.findBone(side + "Striker");
        flipped = side.equals("bottom") || side.equals("right");
        isHorizontal = side.equals("top") || side.equals("bottom");
    }
}
