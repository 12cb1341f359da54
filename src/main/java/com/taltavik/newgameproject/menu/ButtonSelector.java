/*
 * Holds one SelectableButton per bounding box of a skeleton; loadButtons must run before the other
 * calls can find any buttons. Pointer moves and the arrow keys change the shared selectedButton
 * and skip disabled buttons, and paint outlines the selection. disableButton and notifyBack clear
 * the selection, and release empties both the list and the selection.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Lets keys or a controller pick one of a screen's skeleton buttons: the arrow keys move the
 * selection over the enabled buttons, the pointer selects the button under it, and the selected
 * one is outlined.
 */
public class ButtonSelector {
    public ArrayList<SelectableButton> buttons = new ArrayList<>();
    public SelectableButton selectedButton;

    /**
     * One button for each bounding box of the collision's skeleton, in their current pose.
     */
    public void loadButtons(CollisionSpine collision) {
        buttons.clear();
        Array<BoundingBoxAttachment> boxes = collision.getBounds().getBoundingBoxes();
        Array<FloatArray> polygons = collision.getBounds().getPolygons();
        // Bounding boxes and polygons are parallel arrays, so index i of one matches index i of
        // the other.
        for (int i = 0; i < boxes.size; i++) {
            buttons.add(new SelectableButton(boxes.get(i).getName(), polygons.get(i)));
        }
    }

    /**
     * Returns the first button with the name, or null if none has it.
     */
    public SelectableButton getButton(String name) {
        for (SelectableButton button : buttons) {
            if (button.getName().equals(name)) {
                return button;
            }
        }
        return null;
    }

    public SelectableButton getSelectedButton() {
        return selectedButton;
    }

    public void selectButton(String name) {
        SelectableButton button = getButton(name);
        if (button != null && !button.disabled) {
            selectedButton = button;
        }
    }

    /**
     * The button can no longer be selected.
     */
    public void disableButton(String name) {
        SelectableButton button = getButton(name);
        if (button != null) {
            button.disabled = true;
            if (selectedButton == button) {
                selectedButton = null;
            }
        }
    }

    public void update() {
    }

    /**
     * The first enabled button in list order that contains the point wins; a point over no button
     * keeps the old selection.
     */
    public void onPointerMove(int x, int y) {
        for (SelectableButton button : buttons) {
            if (!button.disabled && button.polygon.size > 0 && containsPoint(button.polygon, x, y)) {
                selectedButton = button;
                return;
            }
        }
    }

    /**
     * Right/down select the next enabled button, left/up the previous one (wrapping round).
     */
    public void onKeyDown(int keyCode) {
        int step;
        if (keyCode == Input.Keys.RIGHT || keyCode == Input.Keys.DOWN) {
            step = 1;
        } else if (keyCode == Input.Keys.LEFT || keyCode == Input.Keys.UP) {
            step = -1;
        } else {
            return;
        }
        int count = buttons.size();
        // With nothing selected, forward starts at -1 and backward at count, so the first step
        // lands on the first or the last button.
        int index = selectedButton == null ? (step > 0 ? -1 : count) : buttons.items.indexOf(selectedButton);
        for (int n = 0; n < count; n++) {
            // Adding count keeps the index positive when stepping back. For example, with count 4
            // and step -1, index 0 becomes (0 - 1 + 4) % 4 = 3.
            index = (index + step + count) % count;
            // At most count tries are made, so if every button is disabled the selection stays as
            // it is.
            if (!buttons.get(index).disabled) {
                selectedButton = buttons.get(index);
                return;
            }
        }
    }

    public void onKeyUp(int keyCode) {
    }

    /**
     * The screen is going back: nothing stays selected.
     */
    public void notifyBack() {
        selectedButton = null;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (selectedButton == null) {
            return;
        }
        FloatArray polygon = selectedButton.polygon;
        for (int i = 0; i + 1 < polygon.size; i += 2) {
            // Coordinates come in x,y pairs, and j wraps to the first vertex to close the outline.
            // For example, with 4 vertices (size 8), i = 6 gives j = 0.
            int j = (i + 2) % polygon.size;
            Bitmap.drawLine(batch, polygon.items[i], polygon.items[i + 1], polygon.items[j], polygon.items[j + 1], 4, 255, 255, 255, 255);
        }
    }

    public void release() {
        buttons.clear();
        selectedButton = null;
    }

    /**
     * Even-odd ray test to the right of the point: each edge crossing the point's y on its right
     * flips inside. j starts at the last vertex so the closing edge is tested. The straddle check
     * makes yj differ from yi, so the division never divides by zero.
     */
    static boolean containsPoint(FloatArray polygon, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.size - 2; i + 1 < polygon.size; j = i, i += 2) {
            float xi = polygon.items[i], yi = polygon.items[i + 1];
            float xj = polygon.items[j], yj = polygon.items[j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
