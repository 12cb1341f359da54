/*
 * Character-select screen that advances and draws a set of character slots, each wrapping one
 * Spine skeleton. It also keeps a map from connected controllers to InputDevice wrappers, along
 * with a list of those devices. The controller callbacks only maintain that map and list; button
 * and axis events are left unhandled.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCharSelect extends Screen implements ControllerListener {
    public static final int ANIM_RUN = PlatformService.stringToId("run");
    /**
     * update and paintOverlay walk every entry, so this array and all its elements must be set
     * before the first frame.
     */
    public CharacterSlot[] slots;

    public DictionaryKeyValue controllerDevices;
    public ArrayList devices;

    protected ScreenCharSelect() {
        super(0, null);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int aX, int aY, String[] tokens) {

    }

    @Override
    public boolean axisMoved(Controller controller, int buttonCode, float pos) {
        // Returning false marks the event as unhandled, so libGDX passes it on to any other
        // listeners.
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        InputDevice inputDevice = new InputDevice(controller);
        // The map lets disconnected find the same wrapper that was added to devices.
        controllerDevices.put(controller, inputDevice);
        devices.add(inputDevice);
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
        // The wrapper is looked up before its map entry is removed, because the list removal needs
        // it.
        InputDevice inputDevice = (InputDevice) controllerDevices.get(controller);
        devices.remove(inputDevice);
        controllerDevices.remove(controller);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int id, int pressure) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int keyCode2) {

    }

    @Override
    public void keyReleased(int keyCode2) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Slots are drawn in the overlay pass in array order, so later slots draw over earlier
        // ones.
        for (int i = 0; i < slots.length; i++) {
            slots[i].render(polygonSpriteBatch);
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * An inner class, so each slot belongs to an enclosing screen; its skeleton must be set before
     * render or update is called.
     */
    public class CharacterSlot {
        public SpineSkeleton skeleton;

        public void render(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        }

        public void update() {
            skeleton.update();
        }
    }


}
