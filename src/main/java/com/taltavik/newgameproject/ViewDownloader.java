package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * View 999: shown while asset bundles download; the bundle manager opens the next view when the
 * download ends. nextViewId is the view asked for (-1 for none).
 */
public class ViewDownloader extends GameView {
    public static int nextViewId = -1;
    public static float loadingProgress = 0f;

    public static void setLoadingProgress(float progress) {
        loadingProgress = progress;
    }

    public static boolean isInternetConnected() {
        return Game.hasInternetConnection();
    }

    public ViewDownloader() {
        super("ViewDownloader");
        viewId = 999;
    }

    @Override
    public void update() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float alpha) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
    }
}
