/*
 * Plain colour values with 0-255 integer channels: shared preset instances plus copying, where
 * create hands out a fresh white copy of defaultColor.
 */
package com.taltavik.gamemanager;

/**
 * A colour with 0-255 channels, as the Bitmap draw helpers take them.
 */
public class ColorRGBA {
    /**
     * The presets have public mutable fields, so changing one changes it for every user; copy a
     * preset before editing it.
     */
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA defaultColor = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA markerColor = new ColorRGBA(255, 0, 255, 255);
    /**
     * It has the same channels as YELLOW, but is a separate object.
     */
    public static final ColorRGBA debugPointColor = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA highlight = new ColorRGBA(0, 255, 255, 255);

    public int red;
    public int green;
    public int blue;
    public int alpha;

    public ColorRGBA(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * This copies the four channels, so later edits to either colour leave the other unchanged.
     */
    public ColorRGBA(ColorRGBA other) {
        this(other.red, other.green, other.blue, other.alpha);
    }

    public static ColorRGBA create() {
        return new ColorRGBA(defaultColor);
    }

    /**
     * A colour holds only ints, so there is nothing to free.
     */
    public void releaseResources() {
    }
}
