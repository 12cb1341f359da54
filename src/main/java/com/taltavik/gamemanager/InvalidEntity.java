package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The entity passed as "caller" when an effect has no real owner. It does nothing itself; code
 * that sees it (instanceof InvalidEntity) knows there is no owner to tell.
 */
public class InvalidEntity extends Entity {

    private static InvalidEntity instance;

    public static InvalidEntity getInstance() {
        if (instance == null)
            instance = new InvalidEntity();
        return instance;
    }

    private InvalidEntity() {
        super();
        ID = -1;
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void resetEntity() {
    }
}
