/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls (its renderer takes the game's Point as the camera offset). It draws every
 * shown region and bounding box as a solid placeholder shape in its colour, and writes each bounding
 * box's name on it. Drawing assumes the game's y-down projection.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.Point;

public class SkeletonRenderer
{
    static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};

    Texture white;
    BitmapFont font;
    final GlyphLayout layout = new GlyphLayout();
    final EarClippingTriangulator triangulator = new EarClippingTriangulator();
    final Color color = new Color();
    float[] world = new float[8];
    float[] vertices = new float[20];

    /**
     * Draws the skeleton at its world pose, shifted by -position (the camera offset); with invertY
     * the drawing is mirrored vertically about the skeleton's y.
     */
    public void c(PolygonSpriteBatch batch, Skeleton skeleton, Point position, boolean invertY)
    {
        // Only this stub builds a one-pixel white texture and a y-flipped font on first draw and
        // fills shapes with flat colour, whereas Spine's renderer draws each region's atlas
        // texture and writes no text.
        if (white == null)
        {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
            font = new BitmapFont(true);
        }
        float offsetX = position == null ? 0 : position.x, offsetY = position == null ? 0 : position.y;
        for (Slot slot : skeleton.slots)
        {
            Attachment attachment = slot.attachment;
            if (attachment == null)
                continue;
            color.set(skeleton.color).mul(slot.color).mul(attachment.color);
            if (color.a <= 0)
                continue;
            int count;
            if (attachment instanceof RegionAttachment)
            {
                count = 8;
                ((RegionAttachment) attachment).computeWorldVertices(slot.bone, ensure(count));
            }
            else if (attachment instanceof BoundingBoxAttachment)
            {
                count = ((BoundingBoxAttachment) attachment).getWorldVerticesLength();
                ((BoundingBoxAttachment) attachment).computeWorldVertices(slot.bone, ensure(count));
            }
            else
                continue;
            if (count < 6)
                continue;
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int i = 0; i < count; i += 2)
            {
                world[i] -= offsetX;
                world[i + 1] -= offsetY;
                if (invertY)
                    world[i + 1] = 2 * (skeleton.y - offsetY) - world[i + 1];
                minX = Math.min(minX, world[i]);
                maxX = Math.max(maxX, world[i]);
                minY = Math.min(minY, world[i + 1]);
                maxY = Math.max(maxY, world[i + 1]);
            }
            short[] triangles;
            int triangleCount;
            if (attachment instanceof RegionAttachment)
            {
                triangles = QUAD_TRIANGLES;
                triangleCount = 6;
            }
            else
            {
                ShortArray computed = triangulator.computeTriangles(world, 0, count);
                triangles = computed.items;
                triangleCount = computed.size;
            }
            if (vertices.length < count / 2 * 5)
                vertices = new float[count / 2 * 5];
            float packed = color.toFloatBits();
            for (int i = 0, v = 0; i < count; i += 2, v += 5)
            {
                vertices[v] = world[i];
                vertices[v + 1] = world[i + 1];
                vertices[v + 2] = packed;
                vertices[v + 3] = 0.5f;
                vertices[v + 4] = 0.5f;
            }
            batch.draw(white, vertices, 0, count / 2 * 5, triangles, 0, triangleCount);
            // Spine's own renderer skips bounding boxes, while this stub fills them and labels
            // each with its name.
            if (attachment instanceof BoundingBoxAttachment)
                drawWord(batch, attachment.getName(), minX, minY, maxX, maxY);
        }
    }

    float[] ensure(int count)
    {
        if (world.length < count)
            world = new float[count];
        return world;
    }

    /** The word fits the shape's width, at most three times the font's size, dark on light colours. */
    void drawWord(PolygonSpriteBatch batch, String word, float minX, float minY, float maxX, float maxY)
    {
        font.getData().setScale(1);
        layout.setText(font, word);
        float scale = Math.max(0.2f, Math.min(3, (maxX - minX) * 0.9f / Math.max(1, layout.width)));
        font.getData().setScale(scale);
        boolean light = color.r * 0.3f + color.g * 0.59f + color.b * 0.11f > 0.5f;
        font.setColor(light ? Color.BLACK : Color.WHITE);
        layout.setText(font, word);
        font.draw(batch, layout, (minX + maxX) / 2 - layout.width / 2, (minY + maxY) / 2 - Math.abs(layout.height) / 2);
        font.getData().setScale(1);
    }
}
