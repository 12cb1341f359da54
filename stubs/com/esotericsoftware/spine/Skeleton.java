/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. The posed instance of a skeleton: bones, slots in draw order, position,
 * flip and tint. Members are named as the game calls them, letters included.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skeleton
{
    final SkeletonData data;
    final Array<Bone> bones = new Array<>();
    final Array<Slot> slots = new Array<>();
    final Color color = new Color(1, 1, 1, 1);
    float x, y;
    boolean flipX, flipY;

    public Skeleton(SkeletonData data)
    {
        this.data = data;
        for (BoneData boneData : data.bones)
            bones.add(new Bone(boneData, this, boneData.parent == null ? null : bones.get(boneData.parent.index)));
        for (SlotData slotData : data.slots)
            slots.add(new Slot(slotData, bones.get(slotData.boneData.index)));
        setSlotsToSetupPose();
        updateWorldTransform();
    }

    /** Bones come parents first, so one pass poses them all. */
    public void updateWorldTransform()
    {
        for (Bone bone : bones)
            bone.updateWorldTransform();
    }

    /** updateWorldTransform */
    public void K()
    {
        updateWorldTransform();
    }

    public void setBonesToSetupPose()
    {
        for (Bone bone : bones)
            bone.setToSetupPose();
    }

    public void setSlotsToSetupPose()
    {
        for (Slot slot : slots)
            slot.setToSetupPose(this);
    }

    /** setBonesToSetupPose */
    public void q()
    {
        setBonesToSetupPose();
    }

    /** setToSetupPose: bones and slots. */
    public void y()
    {
        setBonesToSetupPose();
        setSlotsToSetupPose();
    }

    public SkeletonData getData()
    {
        return data;
    }

    /** getData */
    public SkeletonData i()
    {
        return data;
    }

    public Array<Bone> getBones()
    {
        return bones;
    }

    /** getBones */
    public Array<Bone> g()
    {
        return bones;
    }

    public Array<Slot> getSlots()
    {
        return slots;
    }

    public Bone getRootBone()
    {
        return bones.size == 0 ? null : bones.first();
    }

    /** getRootBone */
    public Bone k()
    {
        return getRootBone();
    }

    /** The bone with that name, or null. */
    public Bone findBone(String boneName)
    {
        for (Bone bone : bones)
            if (bone.data.name.equals(boneName))
                return bone;
        return null;
    }

    /** findBone */
    public Bone b(String boneName)
    {
        return findBone(boneName);
    }

    /** findBone */
    public Bone c(String boneName)
    {
        return findBone(boneName);
    }

    /** The slot with that name, or null. */
    public Slot findSlot(String slotName)
    {
        for (Slot slot : slots)
            if (slot.data.name.equals(slotName))
                return slot;
        return null;
    }

    /** findSlot */
    public Slot d(String slotName)
    {
        return findSlot(slotName);
    }

    /** findSlot */
    public Slot l(String slotName)
    {
        return findSlot(slotName);
    }

    public Attachment getAttachment(int slotIndex, String attachmentName)
    {
        return data.getAttachment(slotIndex, attachmentName);
    }

    /**
     * Shows the named attachment in the named slot, or nothing when attachmentName is null. As in
     * Spine, an unknown slot or attachment is an error.
     */
    public void setAttachment(String slotName, String attachmentName)
    {
        Slot slot = findSlot(slotName);
        if (slot == null)
            throw new IllegalArgumentException("Slot not found: " + slotName + " in skeleton " + data.name);
        Attachment attachment = null;
        if (attachmentName != null)
        {
            attachment = getAttachment(slot.data.index, attachmentName);
            if (attachment == null)
                throw new IllegalArgumentException("Attachment not found: " + attachmentName + ", for slot: " + slotName + " in skeleton " + data.name);
        }
        slot.setAttachment(attachment);
    }

    /** setAttachment */
    public void p(String slotName, String attachmentName)
    {
        setAttachment(slotName, attachmentName);
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color.set(color);
    }

    /** setColor */
    public void r(Color color)
    {
        setColor(color);
    }

    /** setFlipX */
    public void t(boolean flipX)
    {
        this.flipX = flipX;
    }

    /** setFlipY: true for a y-down screen, so the file's y-up bones show upright. */
    public void u(boolean flipY)
    {
        this.flipY = flipY;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /** getX */
    public float n()
    {
        return x;
    }

    /** getY */
    public float o()
    {
        return y;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    /** setX */
    public void z(float x)
    {
        this.x = x;
    }

    /** setY */
    public void A(float y)
    {
        this.y = y;
    }

    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /** setPosition */
    public void v(float x, float y)
    {
        setPosition(x, y);
    }

    public String toString()
    {
        return data.name;
    }
}
