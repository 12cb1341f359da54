/*
 * Holds an AI opponent's per-turn targeting state: two ghost tokens labelled "1" and "2" that each
 * point back to this owner, the chosen real token and a pending-shot flag; reset clears them but
 * keeps the same two ghost objects.
 */
package com.taltavik.newgameproject.carrom;

import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;

public class AITokenInfo {
    public GhostTokenInfo tokenOne;
    public GhostTokenInfo tokenTwo;
    public CarromToken selectedToken;
    public boolean pendingShot;

    public AITokenInfo() {
        tokenOne = new GhostTokenInfo();
        tokenOne.label = "1";
        tokenOne.owner = this;
        tokenTwo = new GhostTokenInfo();
        tokenTwo.label = "2";
        tokenTwo.owner = this;
        selectedToken = null;
        pendingShot = false;
    }

    public void reset() {
        tokenOne.reset();
        tokenTwo.reset();
        selectedToken = null;
        pendingShot = false;
    }
}
