package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.screens.InputDevice;
import com.taltavik.platform.ArrayList;

/**
 * The input device of each player slot, as the controller set-up screen confirmed them (null = empty slot).
 */
public class PlayerManager {

    public InputDevice[] playerDevices = new InputDevice[0];
    /**
     * The player entities of the gameplay.
     */
    public ArrayList<GameObject> players = new ArrayList<>();

    public ArrayList<GameObject> getPlayers() {
        return players;
    }

    public void setPlayerDevices(InputDevice[] devices) {
        playerDevices = devices;
    }
}
