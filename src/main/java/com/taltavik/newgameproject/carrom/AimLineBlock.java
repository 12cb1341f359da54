package com.taltavik.newgameproject.carrom;

/**
 * A blocked span of the striker line, from left to right, with the corners of the region that
 * blocks it.
 */
public class AimLineBlock {
    public float left;
    public float right;
    public float leftBottomX;
    public float leftBottomY;
    public float leftTopX;
    public float leftTopY;
    public float rightTopX;
    public float rightTopY;
    public float rightBottomX;
    public float rightBottomY;

    @Override
    public String toString() {
        return "AimLineBlock{" + left + ", " + right + "}";
    }
}
