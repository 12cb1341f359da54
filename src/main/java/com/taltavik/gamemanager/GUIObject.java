package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * A plain button: a box with a label, or a bitmap, centred on (x, y). A press inside it lights
 * it up; a release inside it counts as a click. `state` is the on/off value of a toggle button
 * (1 = on).
 */
public class GUIObject {

    public int id;
    public float x, y;
    public float width, height;
    public String label;
    public float textScale = 1f;
    public Bitmap bitmap;
    public int state;
    public boolean highlighted;

    protected GUIObject(int id, float x, float y, float width, float height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static GUIObject createTextButton(int id, String label, int x, int y, int width, int height) {
        return createScaledButton(id, label, x, y, width, height, 1f);
    }

    public static GUIObject createScaledButton(int id, String label, int x, int y, int width, int height, float textScale) {
        GUIObject button = new GUIObject(id, x, y, width, height);
        button.label = label;
        button.textScale = textScale;
        return button;
    }

    /** A button the size of its bitmap. */
    public static GUIObject createButton(int id, float x, float y, Bitmap bitmap) {
        return createButton(id, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /** A button of the given size; the bitmap is scaled to the button's width. */
    public static GUIObject createButton(int id, float x, float y, Bitmap bitmap, float width, float height) {
        GUIObject button = new GUIObject(id, x, y, width, height);
        button.bitmap = bitmap;
        return button;
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setText(String label) {
        this.label = label;
    }

    public void toggle() {
        state = state == 1 ? 0 : 1;
    }

    public boolean contains(int px, int py) {
        return px >= x - width / 2 && px <= x + width / 2 && py >= y - height / 2 && py <= y + height / 2;
    }

    public boolean pointerPressed(int px, int py) {
        highlighted = contains(px, py);
        return highlighted;
    }

    public void pointerDragged(int px, int py) {
        if (highlighted && !contains(px, py))
            highlighted = false;
    }

    /** True when the release is on this button (a click). */
    public boolean pointerReleased(int px, int py) {
        highlighted = false;
        return contains(px, py);
    }

    /** Takes the touch as the button's click: true when it lands on the button (an animated one tells its listener). */
    public boolean checkTouch(int px, int py) {
        return pointerReleased(px, py);
    }

    /** Takes the press as the button's whole click, as checkTouch does. */
    public boolean handlePointerPressed(int px, int py) {
        return checkTouch(px, py);
    }

    /** A plain button has nothing to advance; animated buttons override this. */
    public void update() {
    }

    public void paint(PolygonSpriteBatch batch) {
        float left = x - width / 2;
        float top = y - height / 2;
        if (bitmap != null) {
            Bitmap.drawBitmap(batch, bitmap, left, top, width / bitmap.getWidth());
            return;
        }
        // Dark grey box, green when switched on, lighter while pressed.
        int light = highlighted ? 60 : 0;
        if (state == 1)
            Bitmap.fillRect(batch, left, top, width, height, 30 + light, 120 + light, 30 + light, 220);
        else
            Bitmap.fillRect(batch, left, top, width, height, 50 + light, 50 + light, 50 + light, 220);
        if (label != null)
            Bitmap.drawString(batch, label, left + 5, top + 5, textScale);
    }

    /** Lets go of the bitmap (shared bitmaps stay loaded; their owner disposes them). */
    public void deallocate() {
        bitmap = null;
        label = null;
    }
}
