package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.screens.InputDevice;

/**
 * The input device of each player slot, as the controller set-up screen confirmed them (null = empty slot).
 */
public class PlayerManager {

    public InputDevice[] playerDevices = new InputDevice[0];

    public void setPlayerDevices(InputDevice[] devices) {
        playerDevices = devices;
    }
}
