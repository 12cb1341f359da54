/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Everything read from one placeholder skeleton file: bones, slots, the
 * attachments of the default skin, events and animations.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkeletonData
{
    String name;
    final Array<BoneData> bones = new Array<>();
    final Array<SlotData> slots = new Array<>();
    /** Per slot index: attachment name to attachment. */
    final Array<ObjectMap<String, Attachment>> attachments = new Array<>();
    final Array<EventData> events = new Array<>();
    /** The animations. */
    public final Array<Animation> a = new Array<>();

    public String getName()
    {
        return name;
    }

    public Array<BoneData> getBones()
    {
        return bones;
    }

    public Array<SlotData> getSlots()
    {
        return slots;
    }

    public Array<EventData> getEvents()
    {
        return events;
    }

    /** getAnimations */
    public Array<Animation> j()
    {
        return a;
    }

    public Array<Animation> getAnimations()
    {
        return a;
    }

    /** findAnimation by name; null when there is none. */
    public Animation b(String animationName)
    {
        for (Animation animation : a)
            if (animation.name.equals(animationName))
                return animation;
        return null;
    }

    /** The animation with the given id (Animation.b); null when there is none. */
    public Animation findAnimation(int id)
    {
        for (Animation animation : a)
            if (animation.b == id)
                return animation;
        return null;
    }

    public BoneData findBone(String boneName)
    {
        for (BoneData bone : bones)
            if (bone.name.equals(boneName))
                return bone;
        return null;
    }

    public SlotData findSlot(String slotName)
    {
        for (SlotData slot : slots)
            if (slot.name.equals(slotName))
                return slot;
        return null;
    }

    public EventData findEvent(String eventName)
    {
        for (EventData event : events)
            if (event.name.equals(eventName))
                return event;
        return null;
    }

    public Attachment getAttachment(int slotIndex, String attachmentName)
    {
        return attachments.get(slotIndex).get(attachmentName);
    }

    public String toString()
    {
        return name;
    }
}
