/*
 * Player state with id 24 that uses the same re-entry flag around update as the move states, and
 * sets won when onStateFinished is called.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateVictory extends PlayerState{
    public PlayerStateVictory(Player e, PlayerStateManager stateManager) {
        super(e, stateManager);
        stateId = 24;
    }

    @Override
    public void update() {
        // guards against re-entrant updates
        if(updating)
            return;
        updating = true;
        super.update();
        updating = false;
    }

    public boolean updating = false;

    @Override
    public void animationEvent(int eventIndex, float time, String event) {

    }

    public boolean won;
    @Override
    public void onStateExited(PlayerState fromState) {

    }

    @Override
    public void onStateFinished(PlayerState toState) {
        // Nothing in this class clears won, so once set it stays true for the life of this state
        // object.
        won = true;
    }


}
