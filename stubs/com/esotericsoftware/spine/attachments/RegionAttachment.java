/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. A region is drawn as a solid placeholder rectangle of its size.
 */
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Bone;

public class RegionAttachment extends Attachment
{
    public float x, y, rotation, scaleX = 1, scaleY = 1, width, height;

    public RegionAttachment(String name)
    {
        super(name);
    }

    /**
     * Writes the four corners in world space (x1, y1, ... x4, y4) into worldVertices.
     */
    public void computeWorldVertices(Bone bone, float[] worldVertices)
    {
        float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
        float hw = width * scaleX / 2, hh = height * scaleY / 2;
        float[] local = {-hw, -hh, hw, -hh, hw, hh, -hw, hh};
        for (int i = 0; i < 8; i += 2)
        {
            float lx = x + local[i] * cos - local[i + 1] * sin;
            float ly = y + local[i] * sin + local[i + 1] * cos;
            worldVertices[i] = BoundingBoxAttachment.worldX(bone, lx, ly);
            worldVertices[i + 1] = BoundingBoxAttachment.worldY(bone, lx, ly);
        }
    }
}
