package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * View 505: debug level select (used instead of ViewLevelSelect when Game.isDebugLevelSelect is set). It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewLevelSelectDebug extends GameView {
    public ViewLevelSelectDebug() {
        super("ViewLevelSelectDebug");
        viewId = 505;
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
