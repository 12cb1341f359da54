package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;

/**
 * A part of a view (a popup, a tab, a result panel). The owning view keeps its screens and calls
 * their slots from its own update, paint and input slots; a slot a screen does not override does
 * nothing. Screens listen to their own skeletons: completion and events of a skeleton reach
 * onAnimationComplete and onAnimationEvent.
 */
public abstract class Screen implements AnimationEventListener {

    public int screenId;
    public String screenName;
    public GameView gameView;

    public Screen(int screenId, GameView gameView) {
        this(screenId, gameView, null);
    }

    public Screen(int screenId, GameView gameView, String screenName) {
        this.screenId = screenId;
        this.gameView = gameView;
        this.screenName = screenName;
    }

    public void update() {
    }

    /** World layer. */
    public void paint(PolygonSpriteBatch batch) {
    }

    /** GUI layer, drawn over the world layer. */
    public void paintOverlay(PolygonSpriteBatch batch) {
    }

    public void pointerPressed(int pointerId, int x, int y) {
    }

    public void pointerDragged(int pointerId, int x, int y) {
    }

    public void pointerReleased(int pointerId, int x, int y) {
    }

    public void pointerMoved(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    /** Builds the screen's content before it is first shown. */
    public void initialize() {
    }

    /** The screen becomes the visible one. */
    public void onEnter() {
    }

    /** The screen stops being visible. */
    public void onExit() {
    }

    public void onBackPressed() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Shown state changed elsewhere (avatar, wallet...); the screen reads it again by entering anew. */
    public void refresh() {
        onEnter();
    }

    public void deallocate() {
    }

    public void releaseResources() {
    }

    public void onMessage(String message) {
    }

    /** A message the view received with its request id; the screen gets the text. */
    public void onMessage(int id, String message) {
        onMessage(message);
    }

    public void onDialogResult(int requestCode, int resultCode, String[] data) {
    }

    public void onAnimationComplete(int animationId) {
    }

    public void onAnimationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        onAnimationComplete(animationId);
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        onAnimationEvent(animationId, time, eventName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }
}
