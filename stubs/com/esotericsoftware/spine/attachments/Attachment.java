/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Base of the attachments a placeholder skeleton file can hold.
 */
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;

public abstract class Attachment
{
    final String name;
    /** Colour of the placeholder shape the renderer draws for this attachment. */
    public final Color color = new Color(1, 1, 1, 1);

    public Attachment(String name)
    {
        this.name = name;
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
