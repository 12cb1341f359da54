package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

/**
 * Hit tests on a skeleton's bounding boxes in world space. The boxes follow the skeleton's pose as of
 * the last update(); with a box name only that box counts.
 */
public class CollisionSpine
{
    public Skeleton skeleton;
    public String boxName;
    public SkeletonBounds bounds = new SkeletonBounds();

    static Texture debugTexture;

    public CollisionSpine(Skeleton skeleton)
    {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String boxName)
    {
        this.skeleton = skeleton;
        this.boxName = boxName;
        update();
    }

    /** Takes the boxes' world polygons from the skeleton's current pose. */
    public void update()
    {
        bounds.update(skeleton, true, boxName);
    }

    public SkeletonBounds getBounds()
    {
        return bounds;
    }

    /** The name of the first box containing the point, or "" when none does. */
    public String getCollidingBoxName(float x, float y)
    {
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    public boolean isPointInside(float x, float y)
    {
        return bounds.containsPoint(x, y) != null;
    }

    /** The smallest y of the boxes (the top on the y-down screen). */
    public float getTop()
    {
        return bounds.getMinY();
    }

    /** The largest y of the boxes (the bottom on the y-down screen). */
    public float getBottom()
    {
        return bounds.getMaxY();
    }

    /** Outlines the boxes, shifted by -offset, while SpineSkeleton.debugEnabled is set. */
    public void paint(PolygonSpriteBatch batch, Point offset)
    {
        if (!SpineSkeleton.debugEnabled)
            return;
        if (debugTexture == null)
        {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            debugTexture = new Texture(pixmap);
            pixmap.dispose();
        }
        Color previous = batch.getColor().cpy();
        batch.setColor(Color.RED);
        for (FloatArray polygon : bounds.getPolygons())
        {
            for (int i = 0; i + 1 < polygon.size; i += 2)
            {
                int j = (i + 2) % polygon.size;
                float x1 = polygon.items[i] - offset.x, y1 = polygon.items[i + 1] - offset.y;
                float x2 = polygon.items[j] - offset.x, y2 = polygon.items[j + 1] - offset.y;
                float length = (float) Math.hypot(x2 - x1, y2 - y1);
                float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
                batch.draw(debugTexture, x1, y1 - 1, 0, 1, length, 2, 1, 1, angle, 0, 0, 1, 1, false, false);
            }
        }
        batch.setColor(previous);
    }

    public void releaseResources()
    {
        bounds = null;
        skeleton = null;
    }
}
