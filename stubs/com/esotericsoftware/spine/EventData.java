/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. An event as declared in a placeholder skeleton file, with its default values.
 */
package com.esotericsoftware.spine;

public class EventData
{
    final String name;
    int intValue;
    float floatValue;
    String stringValue;

    public EventData(String name)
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
