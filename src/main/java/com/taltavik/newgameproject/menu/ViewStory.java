package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * View 506: the story shown before a level. It belongs to another version of the game; nothing on
 * the carrom menu leads here. One instance is shared and reused.
 */
public class ViewStory extends GameView {
    public static ViewStory instance;

    public static ViewStory getInstance() {
        if (instance == null) {
            instance = new ViewStory();
        }
        return instance;
    }

    public ViewStory() {
        super("ViewStory");
        viewId = 506;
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
