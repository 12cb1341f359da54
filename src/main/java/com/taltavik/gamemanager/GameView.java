package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.ArrayList;

/**
 * Base of every view (one full screen of the game: splash, menu, gameplay...). GameManager calls
 * the current view's slots every frame (update, paint, paint3D, paintOverlay) and hands it the
 * input. While `overlays` holds overlays, GameManager gives the input to the top overlay
 * (the last element) instead, and the view itself is not updated.
 */
public abstract class GameView {

    /** The id the view is built under in Game.createViewById; -1 until a view sets it. */
    public int viewId = -1;
    public String name;
    /** The overlay stack: GuiSubGameView overlays shown over this view, the last one on top. */
    public ArrayList<GuiSubGameView> overlays = new ArrayList<>();

    public GameView() {
        this.name = getClass().getSimpleName();
    }

    public GameView(String name) {
        this.name = name;
    }

    /** Tears down the static state kept across views (called from a view's deallocate). */
    public static void clearStaticState() {
        DeallocateStatic.deallocateAll();
    }

    public abstract void update();

    public abstract void deallocate();

    public abstract void pause();

    public abstract void resume();

    /** World layer, drawn with the world projection. */
    public abstract void paint(PolygonSpriteBatch batch, float alpha);

    /** GUI layer, drawn after the world and the 3D models. */
    public abstract void paintOverlay(PolygonSpriteBatch batch);

    public abstract void paint3D(ModelBatch modelBatch);

    public abstract void pointerPressed(int pointerId, int x, int y);

    public abstract void pointerDragged(int pointerId, int x, int y);

    public abstract void pointerReleased(int pointerId, int x, int y);

    public void backKeyPressed() {
    }

    /** Text typed into a platform text-input request of the given type. */
    public void onMessageReceived(int type, String text) {
    }

    /** Result of a platform dialog or activity request. */
    public void onDialogResult(int requestCode, int resultCode, String[] data) {
    }

    public void swiped(int direction, int force) {
    }

    public void keyPressed(int keyCode, int unicode) {
    }

    public void keyReleased(int keyCode, int unicode) {
    }

    public void scrolled(int direction, int force) {
    }

    /** A game controller was connected or changed. */
    public void refresh() {
    }

    /** Called by Game.switchViewWithAds just before this view is deallocated. */
    public void onLeave() {
    }

    /**
     * Leaves this view for the view with the given id once the current frame is done, so that the
     * caller's own work (and the state it sets after the call) is finished first.
     */
    public void switchTo(int viewId) {
        GameGDX.postRunnable(() -> Game.switchViewWithAds(viewId));
    }

    /** The dynamic-config id of this view; -1 means the view shows no offers. */
    public int getConfigId() {
        return -1;
    }

    /**
     * Shows a screen over this view (null closes the current one). Views that stack screens
     * override this; a view without screens has nothing to show or close.
     */
    public void setCurrentScreen(Screen screen, boolean flag) {
    }

    /** Views with resources of their own override this and call it from deallocate. */
    public void releaseResources() {
    }

    public void onAdDownloaded(String spot) {
    }

    public void onAdDownloadFailed(String spot) {
    }
}
