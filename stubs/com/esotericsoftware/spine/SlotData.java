/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Setup pose of one slot as read from a placeholder skeleton file.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

public class SlotData
{
    final int index;
    final String name;
    final BoneData boneData;
    /** Null when the slot's colour is not given: the renderer then uses the attachment's own colour. */
    Color color;
    String attachmentName;

    public SlotData(int index, String name, BoneData boneData)
    {
        this.index = index;
        this.name = name;
        this.boneData = boneData;
    }

    public int getIndex()
    {
        return index;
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
