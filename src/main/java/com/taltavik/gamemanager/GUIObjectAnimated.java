package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A button drawn by a Spine skeleton and hit-tested on the skeleton's bounding boxes. The
 * animation names are: 0 idle, 1 idle while disabled or dimmed, 2 played on a press, 3 played on
 * a click (a release over the button); further entries are for the owner's own use. The listener
 * is told of presses and clicks.
 */
public class GUIObjectAnimated extends GUIObject {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int[] animations;
    public GUIObjectEventListener listener;

    /** No input while disabled. */
    public boolean disabled;
    /** Shown as disabled, still takes input. */
    public boolean dimmed;
    public boolean hidden;
    public boolean visible = true;
    /** Whether a press plays the press animation. */
    public boolean highlightOnTouch = true;
    /** A number the owner keeps on the button (for example the level it opens). */
    public int value;

    public boolean pressed;
    /** True while the click animation plays. */
    public boolean clicking;
    private int idleAnimation = -1;
    /** The looping animation the button returns to after a press or a click. */
    private int restingAnimation;

    protected GUIObjectAnimated(int id, SpineSkeleton skeleton, float x, float y, String[] animationNames, GUIObjectEventListener listener) {
        super(id, x, y, 0, 0);
        this.skeleton = skeleton;
        this.listener = listener;
        animations = new int[animationNames.length];
        for (int i = 0; i < animationNames.length; i++) {
            animations[i] = PlatformService.stringToId(animationNames[i]);
        }
        skeleton.skeleton.setPosition(x, y);
        updateState();
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
    }

    public static GUIObjectAnimated create(int id, SpineSkeleton skeleton, float x, float y, String[] animationNames, GUIObjectEventListener listener) {
        return new GUIObjectAnimated(id, skeleton, x, y, animationNames, listener);
    }

    /** Shows the idle animation that fits the disabled and dimmed flags (restarting it only when it changes). */
    public void updateState() {
        int idle = (disabled || dimmed) ? animations[1] : animations[0];
        if (idle != idleAnimation) {
            idleAnimation = idle;
            restingAnimation = idle;
            if (!pressed && !clicking)
                skeleton.setAnimationLooping(idle, true);
        }
    }

    private void rest() {
        skeleton.setAnimationLooping(restingAnimation, true);
    }

    @Override
    public void update() {
        skeleton.skeleton.setPosition(x, y);
        skeleton.update();
        collision.update();
        // Once the click animation has played, the button goes back to the animation it rested in.
        if (clicking && skeleton.getAnimationTime() >= skeleton.getAnimationDuration()) {
            clicking = false;
            rest();
        }
    }

    @Override
    public boolean contains(int px, int py) {
        return collision.isPointInside(px, py);
    }

    @Override
    public boolean pointerPressed(int px, int py) {
        if (disabled || hidden || !visible || !contains(px, py))
            return false;
        if (!pressed && !clicking)
            restingAnimation = skeleton.animationId;
        pressed = true;
        if (highlightOnTouch)
            skeleton.playAnimation(animations[2], 1);
        if (listener != null)
            listener.onGUIObjectPressed(this);
        return true;
    }

    @Override
    public void pointerDragged(int px, int py) {
        if (pressed && !contains(px, py)) {
            pressed = false;
            rest();
        }
    }

    /** A release over the button is a click, whether or not the press started on it. */
    @Override
    public boolean pointerReleased(int px, int py) {
        boolean wasPressed = pressed;
        pressed = false;
        if (disabled || hidden || !visible || !contains(px, py)) {
            if (wasPressed)
                rest();
            return false;
        }
        if (!wasPressed && !clicking)
            restingAnimation = skeleton.animationId;
        clicking = true;
        skeleton.playAnimation(animations[3], 1);
        if (listener != null)
            listener.onGUIObjectReleased(this);
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (hidden || !visible)
            return;
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
    }

    /** Paints the button with its value written on it. */
    public void paintWithFont(PolygonSpriteBatch batch, GameFont font) {
        paint(batch);
        if (hidden || !visible)
            return;
        font.drawString(batch, "" + value, x, y, 1f);
    }

    @Override
    public void deallocate() {
        if (collision != null)
            collision.releaseResources();
        collision = null;
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;
        listener = null;
        super.deallocate();
    }
}
