/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Setup pose of one bone as read from a placeholder skeleton file.
 */
package com.esotericsoftware.spine;

public class BoneData
{
    public final int index;
    public final String name;
    public final BoneData parent;
    public float x, y, rotation, scaleX = 1, scaleY = 1;

    public BoneData(int index, String name, BoneData parent)
    {
        this.index = index;
        this.name = name;
        this.parent = parent;
    }

    /** The bone's name. */
    public String b()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
