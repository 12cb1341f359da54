/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. The world-space polygons of a skeleton's visible bounding-box attachments,
 * for hit tests.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SkeletonBounds
{
    final Array<BoundingBoxAttachment> boundingBoxes = new Array<>();
    final Array<FloatArray> polygons = new Array<>();
    float minX, minY, maxX, maxY;

    /** Collects the bounding boxes shown in the skeleton's slots, in world space. */
    public void update(Skeleton skeleton, boolean updateAabb)
    {
        update(skeleton, updateAabb, null);
    }

    /** As update(skeleton, updateAabb), keeping only the boxes named boxName when it is not null. */
    public void update(Skeleton skeleton, boolean updateAabb, String boxName)
    {
        boundingBoxes.clear();
        polygons.clear();
        for (Slot slot : skeleton.slots)
        {
            Attachment attachment = slot.attachment;
            if (!(attachment instanceof BoundingBoxAttachment))
                continue;
            BoundingBoxAttachment box = (BoundingBoxAttachment) attachment;
            if (boxName != null && !boxName.equals(box.getName()))
                continue;
            FloatArray polygon = new FloatArray();
            polygon.setSize(box.getWorldVerticesLength());
            box.computeWorldVertices(slot.bone, polygon.items);
            boundingBoxes.add(box);
            polygons.add(polygon);
        }
        if (updateAabb)
        {
            minX = minY = Float.MAX_VALUE;
            maxX = maxY = -Float.MAX_VALUE;
            for (FloatArray polygon : polygons)
            {
                for (int i = 0; i + 1 < polygon.size; i += 2)
                {
                    minX = Math.min(minX, polygon.items[i]);
                    maxX = Math.max(maxX, polygon.items[i]);
                    minY = Math.min(minY, polygon.items[i + 1]);
                    maxY = Math.max(maxY, polygon.items[i + 1]);
                }
            }
            if (polygons.size == 0)
                minX = minY = maxX = maxY = 0;
        }
    }

    /** True when the point lies inside the polygon (even-odd rule). */
    public boolean containsPoint(FloatArray polygon, float x, float y)
    {
        float[] v = polygon.items;
        int n = polygon.size;
        boolean inside = false;
        for (int i = 0, j = n - 2; i + 1 < n; j = i, i += 2)
        {
            float yi = v[i + 1], yj = v[j + 1];
            if ((yi < y && yj >= y) || (yj < y && yi >= y))
            {
                if (v[i] + (y - yi) / (yj - yi) * (v[j] - v[i]) < x)
                    inside = !inside;
            }
        }
        return inside;
    }

    /** The first bounding box containing the point, or null. */
    public BoundingBoxAttachment containsPoint(float x, float y)
    {
        for (int i = 0; i < polygons.size; i++)
            if (containsPoint(polygons.get(i), x, y))
                return boundingBoxes.get(i);
        return null;
    }

    public Array<BoundingBoxAttachment> getBoundingBoxes()
    {
        return boundingBoxes;
    }

    public Array<FloatArray> getPolygons()
    {
        return polygons;
    }

    /** getPolygons */
    public Array<FloatArray> l()
    {
        return polygons;
    }

    public FloatArray getPolygon(BoundingBoxAttachment boundingBox)
    {
        int index = boundingBoxes.indexOf(boundingBox, true);
        return index == -1 ? null : polygons.get(index);
    }

    public float getMinX()
    {
        return minX;
    }

    public float getMinY()
    {
        return minY;
    }

    public float getMaxX()
    {
        return maxX;
    }

    public float getMaxY()
    {
        return maxY;
    }
}
