package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The GUI layer as an entity: passed as the "caller" of an effect that belongs over the GUI
 * (it is drawn above the HUD, and an effect started by it takes its draw order + 1). It does
 * nothing itself.
 */
public class AboveGUIEntitiy extends Entity {

    private static AboveGUIEntitiy guiLayer;

    public static Entity getGuiLayer() {
        if (guiLayer == null)
            guiLayer = new AboveGUIEntitiy();
        return guiLayer;
    }

    private AboveGUIEntitiy() {
        super();
        ID = -1;
        drawAboveHUD = true;
        baseDrawOrder = 1000000f;
        drawOrder = 1000000f;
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
