/*
 * Debug setup screen for assigning up to four input devices, the keyboard and any game
 * controllers, to player slots. initialize must run first: it creates the lists, makes this screen
 * the only controller listener and wraps each controller already connected. Button A toggles a
 * controller's slot and key 118 toggles the keyboard's. Y hands the slots to GameGDX.playerManager
 * and marks the roster ready; X, once ready, restores the default listener and changes the view.
 * Each frame, update rebuilds the list of unassigned devices that paintOverlay draws beside the
 * slots.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener {
    /**
     * Four slots, filled in order; null means empty.
     */
    public InputDevice[] playerDevices;
    public ArrayList displayedDevices;
    public DictionaryKeyValue controllerToDevice;
    public ArrayList allDevices;
    public InputDevice keyboardDevice;
    /**
     * Set by Y and cleared by every A toggle, so X starts the game only after the current roster
     * has been submitted.
     */
    public boolean readyToStart;

    protected ScreenControllerConfig() {
        super(0,null);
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
        refreshDeviceList();
    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int aX, int aY, String[] tokens) {

    }

    public final void assignToFreeSlot(InputDevice[] devices, InputDevice dev) {
        // Takes the first empty slot; if all four are full, the device stays unassigned and
        // nothing signals it.
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == null) {
                devices[i] = dev;
                break;
            }
        }
    }

    public final int findSlotIndex(InputDevice[] devices, InputDevice dev) {
        for (int i = 0; i < devices.length; i++) {
            // Compared by identity, so only the same wrapper object matches; -1 means the device
            // is not assigned.
            if (devices[i] == dev) return i;
        }
        return -1;
    }

    public final void refreshDeviceList() {
        // Example: the keyboard plus two controllers, with the keyboard in slot 0, leaves the two
        // controllers listed.
        displayedDevices.clear();
        displayedDevices.addAll(allDevices);
        for (int x = 0; x < playerDevices.length; x++) {
            if (playerDevices[x] != null) {
                displayedDevices.remove(playerDevices[x]);
            }
        }
    }

    public final void releaseListeners() {
        for (ControllerListener listener : Controllers.getListeners()) {
        }
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        InputDevice dev = new InputDevice(controller);
        // New controllers are recorded both in the map, for later lookup by controller, and in the
        // full list.
        controllerToDevice.put(controller, dev);
        allDevices.add(dev);
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        if (buttonCode == XboxConstants.BUTTON_A) {
            InputDevice dev = (InputDevice) controllerToDevice.get(controller);

            int slotIndex = findSlotIndex(playerDevices, dev);
            // A press on an assigned controller frees its slot; a press on an unassigned one takes
            // the first free slot.
            if (slotIndex != -1) {
                playerDevices[slotIndex] = null;
            } else {
                assignToFreeSlot(playerDevices, dev);
            }
            readyToStart=false;
        }
        else if(buttonCode==XboxConstants.BUTTON_X && readyToStart){
            // Starting runs onExit first, then sets the debug level select flag and changes
            // view.
            onExit();
            Game.isDebugLevelSelect = true;
            Game.changeView(505);
        }
        else if(buttonCode==XboxConstants.BUTTON_Y){
            submitPlayers();
            Debug.log("submitted");
            readyToStart=true;
        }
        // Returning false leaves every button event unhandled for libGDX.
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
        InputDevice dev = (InputDevice) controllerToDevice.get(controller);
        allDevices.remove(dev);
        controllerToDevice.remove(controller);

        // A disconnected controller also loses its player slot, so no slot keeps a device that is
        // gone.
        int slotIndex = findSlotIndex(playerDevices, dev);
        if (slotIndex != -1) {
            playerDevices[slotIndex] = null;
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {
        // Undoes initialize: this screen stops receiving controller events and the default
        // listener takes over.
        Controllers.clearListeners();
        Controllers.addListener(GameGDX.defaultControllerListener);
    }

    @Override
    public void pointerMoved(int id, int pressure) {

    }

    @Override
    public void initialize() {
        playerDevices=new InputDevice[4];
        displayedDevices = new ArrayList<>();
        controllerToDevice = new DictionaryKeyValue<>();
        allDevices = new ArrayList<>();
        // The keyboard device is listed from the start, ahead of any controller.
        keyboardDevice = new InputDevice(true);
        allDevices.add(keyboardDevice);

        releaseListeners();
        // Clearing before adding leaves this screen as the only controller listener.
        Controllers.clearListeners();
        Controllers.addListener(this);
        // Controllers that are already connected are wrapped here the same way connected wraps new
        // ones.
        Array<Controller> initialControllers = Controllers.getControllers();
        for (int i = 0; i < initialControllers.size; i++) {
            InputDevice dev = new InputDevice(initialControllers.get(i));
            controllerToDevice.put(initialControllers.get(i), dev);
            allDevices.add(dev);
        }
    }

    @Override
    public void keyPressed(int keyCode2) {
        if (keyCode2 == 118) {
            int slotIndex = findSlotIndex(playerDevices, keyboardDevice);
            if (slotIndex != -1) {
                playerDevices[slotIndex] = null;
            } else {
                assignToFreeSlot(playerDevices, keyboardDevice);
            }
        }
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
        for (int x = 0; x < displayedDevices.size(); x++) {
            // Unassigned devices go down the left column at x 100, one row every 50 pixels
            // starting at y 100. Assigned slots use the same rows at x 700; for example, slot
            // index 2 is labelled Player 3 at y 200.
            Bitmap.drawString(polygonSpriteBatch, "" + ((InputDevice) displayedDevices.get(x)), 100, x * 50 + 100);

        }

        for (int x = 0; x < playerDevices.length; x++) {
            InputDevice dev = playerDevices[x];
            if (dev == null) {
                Bitmap.drawString(polygonSpriteBatch, "Player " + (x + 1) + ": Empty", 700, x * 50 + 100);
            } else {
                Bitmap.drawString(polygonSpriteBatch, "Player " + (x + 1) + ": " + dev.toString(), 700, x * 50 + 100);
            }
        }

        Bitmap.drawString(polygonSpriteBatch, "Press A or Enter to activate", GameManager.screenWidth * 0.2f, GameManager.screenHeight * 0.4f);
        Bitmap.drawString(polygonSpriteBatch, (readyToStart ? "Ready!" : "Not Ready"+":: Press Y to confirm players"), (GameManager.screenWidth * 0.2f), GameManager.screenHeight * 0.7f);
        if(readyToStart){
            Bitmap.drawString(polygonSpriteBatch, "Press X To Start", (GameManager.screenWidth * 0.2f), GameManager.screenHeight * 0.8f);

        }
    }

    @Override
    public void deallocate() {

    }

    public void submitPlayers() {
        // Empty slots are passed as null entries.
        GameGDX.playerManager.setPlayerDevices(playerDevices);
    }


}
