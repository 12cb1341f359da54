/*
 * A mutable position whose z is carried over only by copyFrom and the copying constructor; set and
 * setFromBone leave z as it was.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;

public class Point {
    /**
     * One shared instance whose fields are public, so writing to them changes ZERO for every
     * reader.
     */
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        copyFrom(other);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Point other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /**
     * Takes the bone's world position.
     */
    public void setFromBone(Bone bone) {
        x = bone.n();
        y = bone.o();
    }

    public void releaseResources() {
    }
}
