package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * An entity that moves: it has a velocity, may stand on the ground of the polygon map, and can be
 * kept in an ObjectPool (resetGameObject puts it back to its starting state).
 */
public abstract class GameObject extends Entity {

    public Vector2 velocity = new Vector2();
    public boolean isOnGround;
    /** The ground polygon found under the object last time. */
    public CollisionPoly belowCollisionPoly;
    /** The object this one is attached to, if any. */
    public GameObject gameObject;
    /** The kind of object within its ID (for an effect: which animation it plays). */
    public int type;
    /**
     * For objects drawn in two passes (queued on the polygon map's above-GUI list by the first
     * paint, drawn by the second): set while the object is queued.
     */
    public boolean ignoreGUIListFlagAfterAdding;

    public GameObject(int ID) {
        super();
        this.ID = ID;
    }

    public abstract void resetGameObject();

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    /** Objects that report false here are not put into the cells of the polygon map. */
    public boolean shouldAddGameObjectToCell() {
        return true;
    }
}
