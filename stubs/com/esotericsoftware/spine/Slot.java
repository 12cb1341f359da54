/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. A slot holds one attachment on a bone, and a tint.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

public class Slot
{
    final SlotData data;
    final Bone bone;
    final Color color = new Color(1, 1, 1, 1);
    Attachment attachment;

    public Slot(SlotData data, Bone bone)
    {
        this.data = data;
        this.bone = bone;
    }

    void setToSetupPose(Skeleton skeleton)
    {
        color.set(data.color != null ? data.color : Color.WHITE);
        attachment = data.attachmentName == null ? null : skeleton.getAttachment(data.index, data.attachmentName);
    }

    public SlotData getData()
    {
        return data;
    }

    /** getBone */
    public Bone b()
    {
        return bone;
    }

    /** getColor: the tint, changed in place. */
    public Color f()
    {
        return color;
    }

    public Attachment getAttachment()
    {
        return attachment;
    }

    public void setAttachment(Attachment attachment)
    {
        this.attachment = attachment;
    }

    public String toString()
    {
        return data.name;
    }
}
