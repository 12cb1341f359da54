/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. A polygon given in its bone's space; the game hit-tests it by name.
 */
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Bone;

public class BoundingBoxAttachment extends Attachment
{
    /** x, y pairs in the bone's space. */
    public float[] vertices = new float[0];

    public BoundingBoxAttachment(String name)
    {
        super(name);
    }

    public int getWorldVerticesLength()
    {
        return vertices.length;
    }

    /** Obfuscated int setter the game calls under this letter; the stand-in only keeps the value. */
    public int w;

    public void w(int value)
    {
        w = value;
    }

    public void computeWorldVertices(Bone bone, float[] worldVertices)
    {
        for (int i = 0; i + 1 < vertices.length; i += 2)
        {
            worldVertices[i] = worldX(bone, vertices[i], vertices[i + 1]);
            worldVertices[i + 1] = worldY(bone, vertices[i], vertices[i + 1]);
        }
    }

    static float worldX(Bone bone, float x, float y)
    {
        return bone.getA() * x + bone.getB() * y + bone.getWorldX();
    }

    static float worldY(Bone bone, float x, float y)
    {
        return bone.getC() * x + bone.getD() * y + bone.getWorldY();
    }
}
