package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFX;

/**
 * Callback object for the rematch screen's level-clear balloon. rematchScreen must be set before
 * the start effect completes.
 */
class ScreenCarromRematch$1 extends GameObject {
    public ScreenCarromRematch rematchScreen;

    @Override
    public void onVFXComplete(final VFX vfx, final int vfxId) {
        // When the start balloon ends, the looping balloon is stored on the screen, so
        // startRematch and deallocate can remove it.
        if (vfxId == VFX.LEVEL_CLEAR_BALOON_START) {
            ScreenCarromRematch.setBalloonVfx(this.rematchScreen, VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP, GameManager.spareCounterK / 2.0f, GameManager.spareCounterJ / 2.0f, -1, this));
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(final int trackIndex, final float event, final String eventName) {
    }

    @Override
    public void animationStateComplete(final int trackIndex) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void paint(final PolygonSpriteBatch polyBatch, final Point point) {
    }

    protected ScreenCarromRematch$1() {
        super(0);
    }
}
