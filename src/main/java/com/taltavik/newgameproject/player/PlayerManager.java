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

    /**
     * The player of the first slot; null while the gameplay has no players.
     */
    public GameObject getMainPlayer() {
        return players.size() > 0 ? players.get(0) : null;
    }

    /**
     * Each player is driven by the controller of its slot (the device the set-up screen gave that
     * slot), so its controller id is its place in players; -1 for one that is not there.
     */
    public int getControllerId(GameObject player) {
        return players.indexOf(player);
    }

    public void setPlayerDevices(InputDevice[] devices) {
        playerDevices = devices;
    }
}
