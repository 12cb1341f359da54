package com.taltavik.gamemanager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

/**
 * A bitmap font: the path names a libGDX/AngelCode font, path + ".fnt" beside its page images.
 * Text is drawn centred on the given point, in the game's y-down coordinates.
 */
public class GameFont {
    /**
     * When not null, every string is drawn as this text instead.
     */
    public static String staticText;

    public BitmapFont font;
    public GlyphLayout layout = new GlyphLayout();
    public float scale = 1f;
    public Matrix4 savedTransform = new Matrix4();
    public Matrix4 rotatedTransform = new Matrix4();
    public Color tint = new Color();

    public GameFont(String path) throws IOException {
        String fntPath = path.endsWith(".fnt") ? path : path + ".fnt";
        FileHandle file = LoadResources.file(fntPath);
        if (!file.exists())
            throw new IOException("Font not found: " + fntPath);
        font = new BitmapFont(file, true);
        font.setUseIntegerPositions(false);
    }

    /**
     * Whole pixels, rounded up, at the font's own scale.
     */
    public int getStringWidth(String text) {
        font.getData().setScale(scale);
        layout.setText(font, text);
        return (int) Math.ceil(layout.width);
    }

    public int getLineHeight() {
        font.getData().setScale(scale);
        return (int) Math.ceil(font.getLineHeight());
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float textScale) {
        drawString(batch, text, x, y, textScale, 0, 255, 255, 255, 255);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float textScale, float rotation) {
        drawString(batch, text, x, y, textScale, rotation, 255, 255, 255, 255);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float textScale, int red, int green, int blue, int alpha) {
        drawString(batch, text, x, y, textScale, 0, red, green, blue, alpha);
    }

    /**
     * Centred on (x, y), turned by rotation degrees about that point; colour channels 0-255 tint
     * the font's own colours.
     */
    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float textScale, float rotation, int red, int green, int blue, int alpha) {
        if (staticText != null && !staticText.isEmpty())
            text = staticText;
        font.getData().setScale(scale * textScale);
        font.setColor(tint.set(red / 255f, green / 255f, blue / 255f, alpha / 255f));
        layout.setText(font, text);
        float left = -layout.width / 2f;
        float top = -layout.height / 2f;
        if (rotation != 0) {
            savedTransform.set(batch.getTransformMatrix());
            rotatedTransform.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, rotation);
            batch.setTransformMatrix(rotatedTransform);
            font.draw(batch, layout, left, top);
            batch.setTransformMatrix(savedTransform);
        } else {
            font.draw(batch, layout, x + left, y + top);
        }
        font.setColor(Color.WHITE);
        font.getData().setScale(scale);
    }

    /**
     * At the bone's world position and scale.
     */
    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone) {
        drawString(batch, text, bone.n(), bone.o(), bone.h());
    }

    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone, float textScale) {
        drawString(batch, text, bone.n(), bone.o(), bone.h() * textScale);
    }

    public void dispose() {
        font.dispose();
    }
}
