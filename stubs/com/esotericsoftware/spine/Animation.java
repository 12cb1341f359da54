/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. An animation has a duration, keyed bone poses (translate, rotate, scale,
 * linear between keys) and keyed events. The game addresses animations by an int id, field b.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class Animation
{
    final String name;
    /** The game's id for this animation's name; set by whoever loads the skeleton data. */
    public int b;
    float duration;
    final Array<BoneTimeline> timelines = new Array<>();
    /** Sorted by time. */
    final Array<Event> events = new Array<>();

    public Animation(String name, float duration)
    {
        this.name = name;
        this.duration = duration;
    }

    /** getName */
    public String d()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public float getDuration()
    {
        return duration;
    }

    /** Poses the bones this animation keys, at the given time in seconds. */
    public void apply(Skeleton skeleton, float time)
    {
        for (BoneTimeline timeline : timelines)
            timeline.apply(skeleton.bones.get(timeline.boneIndex), time);
    }

    public String toString()
    {
        return name;
    }

    /** Keys of one bone: TRANSLATE (x, y offsets), ROTATE (angle offset) or SCALE (x, y factors). */
    static class BoneTimeline
    {
        static final int TRANSLATE = 0, ROTATE = 1, SCALE = 2;
        final int boneIndex, type;
        /** time, x, y per key (y unused for ROTATE). */
        final float[] keys;

        BoneTimeline(int boneIndex, int type, float[] keys)
        {
            this.boneIndex = boneIndex;
            this.type = type;
            this.keys = keys;
        }

        void apply(Bone bone, float time)
        {
            int n = keys.length / 3;
            if (n == 0)
                return;
            float x, y;
            int i = 0;
            while (i < n && keys[i * 3] <= time)
                i++;
            if (i == 0)
            {
                x = keys[1];
                y = keys[2];
            }
            else if (i == n)
            {
                x = keys[(n - 1) * 3 + 1];
                y = keys[(n - 1) * 3 + 2];
            }
            else
            {
                int p = (i - 1) * 3, q = i * 3;
                float t = (time - keys[p]) / (keys[q] - keys[p]);
                x = keys[p + 1] + (keys[q + 1] - keys[p + 1]) * t;
                y = keys[p + 2] + (keys[q + 2] - keys[p + 2]) * t;
            }
            BoneData data = bone.data;
            if (type == TRANSLATE)
            {
                bone.x = data.x + x;
                bone.y = data.y + y;
            }
            else if (type == ROTATE)
                bone.rotation = data.rotation + x;
            else
            {
                bone.scaleX = data.scaleX * x;
                bone.scaleY = data.scaleY * y;
            }
        }
    }
}
