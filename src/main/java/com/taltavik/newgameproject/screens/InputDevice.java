package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input source a player can be given on the controller screens: a game controller, or the keyboard.
 */
public class InputDevice {

    public final Controller controller;
    public final boolean keyboard;

    public InputDevice(Controller controller) {
        this.controller = controller;
        this.keyboard = false;
    }

    public InputDevice(boolean keyboard) {
        this.controller = null;
        this.keyboard = keyboard;
    }

    @Override
    public String toString() {
        return keyboard ? "Keyboard" : controller.getName();
    }
}
