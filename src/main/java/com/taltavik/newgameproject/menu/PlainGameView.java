package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * A view that is only its name and id: every GameView slot does nothing. The views of other
 * versions of the game that nothing on the carrom menu leads to (and the download view, which the
 * bundle manager leaves) extend it.
 */
public abstract class PlainGameView extends GameView {
    protected PlainGameView(String name) {
        super(name);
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
