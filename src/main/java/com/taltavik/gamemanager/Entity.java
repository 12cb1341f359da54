package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.platform.AnimationEventListener;

/**
 * Something that lives in a world list (a board, a map): it is updated and painted every frame,
 * may carry a skeleton animation, a collision and a Box2D body, and is removed from its list once
 * it asks to be. The skeleton callbacks of its animation reach animationStateComplete and
 * animationEvent.
 */
public abstract class Entity implements AnimationEventListener {

    private static int nextUID = 0;

    /** The kind of entity (for example a VFX id or a token id); many entities share one ID. */
    public int ID;
    /** Unique per entity object. */
    public int UID;

    public Point position = new Point(0f, 0f);
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public Color tintColor = new Color(1f, 1f, 1f, 1f);

    public SkeletonAnimation animation;
    public CollisionSpine collision;
    public Body b2DBody;
    public Bone parentBone;

    public boolean hide;
    public boolean remove;
    public boolean drawOnBackGround;
    public boolean drawOnForeground;
    public boolean drawAboveHUD;
    public boolean isBannerVFX;
    public boolean isGUIEntity;
    public float baseDrawOrder;
    public float drawOrder;

    /** Bounds in world coordinates, kept by updateObjectBounds. */
    public float left, right, top, bottom;

    /** Seconds since the previous frame, set before each update. */
    public float deltaTime = 1f / 60f;

    /** Volume factor for the sounds of this entity's skeleton events. */
    public float volume = 1f;
    /** A sound picked once at random for events that keep one consistent sound; -1 = none yet. */
    public int randomlyPickedSoundIndex = -1;

    /** Set by a board once the pot sound and effect of this entity have been played. */
    public boolean tokenPottedPlayed;

    public Entity() {
        UID = nextUID++;
    }

    public abstract void update();

    /** Runs after update in the same frame. */
    public abstract void delayedUpdate();

    public abstract void paint(PolygonSpriteBatch batch, Point cameraOffset);

    public abstract void animationEvent(int animationId, float time, String eventName);

    public abstract void animationStateComplete(int animationId);

    /** Puts the entity back to its starting state (when reused). */
    public abstract void resetEntity();

    public void updateEntity() {
        deltaTime = Gdx.graphics.getDeltaTime();
        update();
        delayedUpdate();
    }

    public void paintEntity(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide)
            return;
        paint(batch, cameraOffset);
    }

    public void entityPaintDebug(PolygonSpriteBatch batch, Point cameraOffset) {
        paintDebug(batch, cameraOffset);
    }

    /** Debug drawing; an entity with something to show overrides it. */
    public void paintDebug(PolygonSpriteBatch batch, Point cameraOffset) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        animationStateComplete(animationId);
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        animationEvent(animationId, time, eventName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }

    public int getUID() {
        return UID;
    }

    public boolean shouldRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    /** Called by the owner list when the entity has been taken out of it. */
    public void onDestroy() {
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** Full volume while the entity is inside the visible area, silent outside it. */
    public void setVolume() {
        volume = areObjectBoundsInsideRect_forSound(PolygonMap.visibleRect) ? 1f : 0f;
    }

    public void updateObjectBounds() {
        left = position.x;
        right = position.x;
        top = position.y;
        bottom = position.y;
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return rect.intersects(left, top, right, bottom);
    }

    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return areObjectBoundsInsideRect(rect);
    }

    public boolean shouldUpdateObject(Rect rect) {
        return areObjectBoundsInsideRect(rect);
    }

    /** Entities lower on the screen are drawn later (over the ones above them). */
    public void setDrawOrderAccToBottom() {
        drawOrder = bottom;
    }

    public boolean pointerPressed(int x, int y) {
        return false;
    }

    public void pointerDragged(int x, int y) {
    }

    public boolean pointerReleased(int x, int y) {
        return false;
    }

    /** An effect this entity started (as its caller) fired an event. */
    public void onVFXEvent(VFX vfx, int animationId, float time, String eventName) {
    }

    /** An effect this entity started (as its caller) completed. */
    public void onVFXComplete(VFX vfx, int animationId) {
    }

    /** A board counts as moving while this is true, whatever the body's speed. */
    public boolean alwaysCountAsMoving() {
        return false;
    }

    /** A board never counts this entity as moving. */
    public boolean alwaysCountAsStopped() {
        return false;
    }

    /** True for entities the board holes don't take. */
    public boolean ignoreHoleCheck() {
        return false;
    }

    public void onPutInHole(CarromBoardHole hole) {
    }

    /** Back to the state the owner starts a round with; entities with such state override it. */
    public void reset() {
    }

    /** Board hooks; the board's tokens override them, other entities have nothing to do. */
    public void showShineVFX() {
    }

    public void resetTokenVariablesAtStartOfTurn() {
    }

    public void setPropertyAccToBoneName(Bone bone) {
    }

    /** True when x lies between the entity's left and right bounds. */
    public boolean isWithinWidth(int x) {
        return x >= left && x <= right;
    }

    public void deallocate() {
    }

    /** Drops the references this entity holds, so that nothing keeps its resources alive. */
    public void _deallocateClass() {
        animation = null;
        collision = null;
        b2DBody = null;
        parentBone = null;
    }
}
