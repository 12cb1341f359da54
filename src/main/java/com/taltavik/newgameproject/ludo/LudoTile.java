package com.taltavik.newgameproject.ludo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.ArrayList;

/**
 * One spot of the Ludo board, placed on a bone of the board skeleton. connections holds the previous tile at 0 and
 * the next tile at 1 (the start spots of the yard have none); nextTile is the next tile on the shared track.
 */
public class LudoTile {

    public int id;
    public Bone bone;
    public float x;
    public float y;
    public boolean isStart;
    public boolean isSafe;
    public LudoTile nextTile;
    public ArrayList connections = new ArrayList();
    public ArrayList tokensOnTile = new ArrayList();

    public LudoTile(int id, Bone bone) {
        this.id = id;
        this.bone = bone;
        updatePosition();
    }

    public void updatePosition() {
        if (bone != null) {
            x = bone.getWorldX();
            y = bone.getWorldY();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LudoTile && ((LudoTile) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
