package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * A button of a ButtonSelector: one bounding box of a screen's skeleton, with its polygon in world
 * space as the box was when the buttons were loaded.
 */
public class SelectableButton extends BoundingBoxAttachment {
    public FloatArray polygon;
    public boolean disabled;

    public SelectableButton(String name, FloatArray polygon) {
        super(name);
        this.polygon = new FloatArray(polygon);
    }

    public float getCenterX() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < polygon.size; i += 2) {
            min = Math.min(min, polygon.items[i]);
            max = Math.max(max, polygon.items[i]);
        }
        return (min + max) / 2f;
    }

    public float getCenterY() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < polygon.size; i += 2) {
            min = Math.min(min, polygon.items[i + 1]);
            max = Math.max(max, polygon.items[i + 1]);
        }
        return (min + max) / 2f;
    }
}
