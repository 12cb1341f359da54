/*
 * Abstract base for movement player states: it carries a blend time and a move timer, and wraps
 * the inherited update in a flag so that a nested call made during that update returns at once.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerStateMoveAbstract extends PlayerState {

    public PlayerStateMoveAbstract(Player e, PlayerStateManager stateManager) {
        super(e, stateManager);

    }

    public float blendTime = 0.2f;

    public static void init() {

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

    /**
     * Set only for the duration of super.update(); any update call that arrives while it is true
     * is dropped.
     */
    public boolean updating = false;
    public float moveTimer;
}
