/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. One keyed event of an animation, with its int, float and string values.
 */
package com.esotericsoftware.spine;

public class Event
{
    final EventData data;
    final float time;
    int intValue;
    float floatValue;
    String stringValue;

    public Event(float time, EventData data)
    {
        this.time = time;
        this.data = data;
        intValue = data.intValue;
        floatValue = data.floatValue;
        stringValue = data.stringValue;
    }

    /** The float value. */
    public float a()
    {
        return floatValue;
    }

    /** The int value. */
    public int b()
    {
        return intValue;
    }

    /** The string value. */
    public String c()
    {
        return stringValue;
    }

    public EventData getData()
    {
        return data;
    }

    public float getTime()
    {
        return time;
    }

    public String toString()
    {
        return data.name;
    }
}
