package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.esotericsoftware.spine.Bone;

/**
 * One square (1-100) of the Snakes and Ladders board. A ladder foot is "up", a snake head is "down"; destination is
 * where either leads.
 */
public class SnakesAndLadderTile {

    public enum Kind {normal, up, down}

    public final int number;
    public final Bone bone;
    public Kind kind = Kind.normal;
    public SnakesAndLadderTile destination;

    public SnakesAndLadderTile(int number, Bone bone) {
        this.number = number;
        this.bone = bone;
    }

    public float getX() {
        return bone.getWorldX();
    }

    public float getY() {
        return bone.getWorldY();
    }
}
