/*
 * Loads images by path: a region of a loaded atlas when one matches, otherwise a texture from file
 * that is either owned by the bitmap or shared through a cache, depending on the packing mode.
 * Every region is flipped vertically for the game's y-down drawing. The static helpers draw
 * images, image parts, pie slices, text, rectangles, lines, circles and points onto a
 * PolygonSpriteBatch; those that tint set the batch colour for the draw and reset it to white
 * afterwards. The shape helpers all stretch and tint one 1x1 white pixel that init builds, and
 * fillRect, drawLine and drawString call init themselves if it has not run. Cached textures and
 * atlases live until clearCache, disposeAtlas or disposeAll.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

import java.io.IOException;
import java.util.HashMap;

/**
 * An image (a libGDX texture region) and the engine's static draw helpers. Drawing is in the
 * game's y-down coordinates, so regions are kept flipped vertically. Colour channels are 0-255.
 */
public class Bitmap {
    /**
     * How new bitmaps get their texture: NONE loads a texture of their own, DEFAULT and HUD share
     * textures through the cache (kept until clearCache).
     */
    public enum Packing {
        NONE, DEFAULT, HUD
    }

    /**
     * Read only when a bitmap is built, so setPacking affects only bitmaps made later. DEFAULT and
     * HUD take the same path here.
     */
    public static Packing packing = Packing.DEFAULT;
    /**
     * Keyed by the normalised path, including any ".png" that was added. Several bitmaps can share
     * one entry, which is why Bitmap.dispose leaves these textures alone.
     */
    public static HashMap<String, Texture> textureCache = new HashMap<String, Texture>();
    /**
     * Searched in loading order; the first atlas with a matching region wins.
     */
    public static java.util.ArrayList<TextureAtlas> packages = new java.util.ArrayList<TextureAtlas>();
    public static GameFont font;
    public static Texture pixelTexture;
    public static TextureRegion pixel;
    public static Color clearColor = new Color(0, 0, 0, 1);
    public static boolean debugDraw;
    /**
     * One Color reused for every setTint, so a tinted draw allocates nothing; the batch copies its
     * values.
     */
    public static Color tint = new Color();

    public TextureRegion region;
    public Texture ownTexture;
    public String path;

    public Bitmap(String path) {
        this.path = path;
        // Backslashes and a leading slash are normalised away: "/Images\\hud.png" becomes
        // "Images/hud.png".
        String name = path.replace('\\', '/');
        if (name.startsWith("/"))
            name = name.substring(1);
        TextureRegion packed = findInPackages(name);
        if (packed != null) {
            // The atlas region is copied, so the flip below does not flip the atlas's own region.
            region = new TextureRegion(packed);
        } else {
            // The ".png" is appended only when the bare name is missing and the suffixed file
            // exists: "Images/hud" becomes "Images/hud.png".
            if (!LoadResources.exists(name) && LoadResources.exists(name + ".png"))
                name = name + ".png";
            Texture texture;
            if (packing == Packing.NONE) {
                // Kept in ownTexture so that dispose can free it.
                texture = ownTexture = new Texture(LoadResources.file(name));
            } else {
                texture = textureCache.get(name);
                if (texture == null) {
                    texture = new Texture(LoadResources.file(name));
                    textureCache.put(name, texture);
                }
            }
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            region = new TextureRegion(texture);
        }
        // Flipped vertically so the region draws upright in y-down coordinates.
        region.flip(false, true);
    }

    public static TextureRegion findInPackages(String name) {
        // Region names are looked up without ".png", trying the full path and then the file name
        // alone in each atlas before moving to the next. For example, "Images/GUI/button.png"
        // tries "Images/GUI/button" and then "button".
        String regionName = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        for (int i = 0; i < packages.size(); i++) {
            TextureAtlas.AtlasRegion found = packages.get(i).findRegion(regionName);
            if (found == null && regionName.lastIndexOf('/') >= 0)
                found = packages.get(i).findRegion(regionName.substring(regionName.lastIndexOf('/') + 1));
            if (found != null)
                return found;
        }
        return null;
    }

    public int getWidth() {
        return region.getRegionWidth();
    }

    public int getHeight() {
        return region.getRegionHeight();
    }

    /**
     * Wrap codes: 0 clamp to edge, 1 repeat, 2 mirrored repeat.
     */
    public void setWrap(int wrapU, int wrapV) {
        // The wrap is set on the texture, so it applies to every bitmap sharing that texture or
        // atlas page.
        region.getTexture().setWrap(toWrap(wrapU), toWrap(wrapV));
    }

    public static Texture.TextureWrap toWrap(int code) {
        // Any code other than 1 or 2 clamps.
        return code == 1 ? Texture.TextureWrap.Repeat : code == 2 ? Texture.TextureWrap.MirroredRepeat : Texture.TextureWrap.ClampToEdge;
    }

    /**
     * A texture of its own goes at once; a shared one stays cached until clearCache.
     */
    public void dispose() {
        if (ownTexture != null) {
            ownTexture.dispose();
            ownTexture = null;
        }
    }

    // ---- loading state ----

    /**
     * Once after start: the 1x1 white image behind the shape helpers and the default font.
     */
    public static void init() {
        // Both steps are guarded, so repeated calls build nothing twice.
        if (pixelTexture == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixelTexture = new Texture(pixmap);
            pixmap.dispose();
            pixel = new TextureRegion(pixelTexture);
        }
        if (font == null) {
            try {
                font = new GameFont("com/badlogic/gdx/utils/lsans-15");
            } catch (IOException e) {
                // On failure the font stays null, and the next drawString calls init and tries
                // again.
                e.printStackTrace();
            }
        }
    }

    public static void setPacking(Packing mode) {
        packing = mode;
    }

    public static void resetPacking() {
        packing = Packing.DEFAULT;
    }

    /**
     * Loads the texture atlas path + ".atlas"; later bitmaps whose path names one of its regions
     * use that region.
     */
    public static void loadPackage(String path) {
        String name = path.replace('\\', '/');
        // ".atlas" is added only when the path does not already end with it.
        packages.add(loadTextureAtlas(name.endsWith(".atlas") ? name : name + ".atlas"));
    }

    public static TextureAtlas loadTextureAtlas(String path) {
        return new TextureAtlas(LoadResources.file(path));
    }

    public static boolean hasAtlas() {
        return !packages.isEmpty();
    }

    public static void disposeAtlas() {
        for (int i = 0; i < packages.size(); i++)
            packages.get(i).dispose();
        packages.clear();
    }

    public static void clearCache() {
        for (Texture texture : textureCache.values())
            texture.dispose();
        textureCache.clear();
    }

    public static void disposeAll() {
        clearCache();
        disposeAtlas();
    }

    // ---- frame ----

    public static void setClearColor(ColorRGBA color) {
        // Channels scale from 0-255 to 0-1: an alpha of 128 becomes about 0.502.
        clearColor.set(color.red / 255f, color.green / 255f, color.blue / 255f, color.alpha / 255f);
    }

    public static void clearScreen() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        // Only the colour buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Debug key: shows or hides the debug drawing (points and lines of the AI, collision
     * circles).
     */
    public static void toggleDebugDraw() {
        debugDraw = !debugDraw;
    }

    // ---- images ----

    public static void setTint(PolygonSpriteBatch batch, int red, int green, int blue, int alpha) {
        batch.setColor(tint.set(red / 255f, green / 255f, blue / 255f, alpha / 255f));
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y) {
        batch.draw(bitmap.region, x, y);
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        // The origin is the top-left corner, so scaling grows the image away from (x, y).
        batch.draw(bitmap.region, x, y, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scale, scale, 0);
    }

    /**
     * Turned by rotation degrees and scaled about (originX, originY), measured from (x, y).
     */
    public static void drawTransformed(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        batch.draw(bitmap.region, x, y, originX, originY, bitmap.getWidth(), bitmap.getHeight(), scaleX, scaleY, rotation);
    }

    /**
     * Centred on (x, y) less the camera offset.
     */
    public static void paint(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float rotation, float scaleX, float scaleY, Point offset) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // The origin is half the width and height, so rotation and scale turn about the centre. A
        // 64x32 image at (100, 50) with offset (20, 10) has its corner at (48, 24).
        batch.draw(bitmap.region, x - offset.x - w / 2, y - offset.y - h / 2, w / 2, h / 2, w, h, scaleX, scaleY, rotation);
    }

    /**
     * The part (srcX, srcY, srcWidth, srcHeight) of the image, tinted, turned and scaled about
     * (originX, originY); srcX -1 takes the whole image.
     */
    public static void drawRegion(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int red, int green, int blue, int alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        TextureRegion part = bitmap.region;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float sx = 0;
        float sy = 0;
        if (srcX >= 0) {
            sx = srcX;
            sy = srcY;
            // The size is clipped to what remains of the image. On a 100-wide image, srcX 80 with
            // srcWidth 50 gives w 20, and a size of 0 or less draws nothing.
            w = Math.max(0, Math.min(srcWidth, bitmap.getWidth() - srcX));
            h = Math.max(0, Math.min(srcHeight, bitmap.getHeight() - srcY));
            if (w <= 0 || h <= 0)
                return;
            // The region is flipped back upright so that srcY counts from the image's top edge;
            // the part is then flipped again for y-down drawing.
            TextureRegion upright = new TextureRegion(bitmap.region);
            upright.flip(false, true);
            part = new TextureRegion(upright, (int) sx, (int) sy, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)));
            part.flip(false, true);
        }
        setTint(batch, red, green, blue, alpha);
        // The part is placed at its offset within the whole image, and the origin is moved back by
        // the same amount, so it turns about the same point as the whole image would. With srcX 20
        // it is drawn at x+20 with origin originX-20, and the pivot stays at x+originX.
        batch.draw(part, x + sx, y + sy, originX - sx, originY - sy, w, h, scaleX, scaleY, rotation);
        batch.setColor(Color.WHITE);
    }

    /**
     * A pie slice of the image: sweepAngle degrees from startAngle, round the image's centre,
     * scaled and tinted. A sweep of 360 draws the whole image.
     */
    public static void drawRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float sweepAngle, float startAngle, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        setTint(batch, red, green, blue, alpha);
        // With a sweep of 0 or less nothing is drawn, but the batch colour is still reset.
        if (sweepAngle >= 360) {
            batch.draw(bitmap.region, x, y, w / 2, h / 2, w, h, scaleX, scaleY, 0);
        } else if (sweepAngle > 0) {
            // One step for each 6 degrees, plus one, with at least 2: a 90-degree sweep gives 16
            // steps.
            int steps = Math.max(2, (int) (sweepAngle / 6) + 1);
            // Half the diagonal, so the rays reach past every edge. Each coordinate is then
            // clamped to the image, which moves the rim points onto the edges: on a 100x100 image,
            // angle 0 lands at (100, 50).
            float radius = (float) Math.sqrt(w * w + h * h) / 2;
            float[] vertices = new float[(steps + 2) * 2];
            vertices[0] = w / 2;
            vertices[1] = h / 2;
            for (int i = 0; i <= steps; i++) {
                // The rim angles run from startAngle down to startAngle minus sweepAngle.
                float angle = (startAngle - sweepAngle * i / steps) * MathUtils.degreesToRadians;
                vertices[2 + i * 2] = MathUtils.clamp(w / 2 + MathUtils.cos(angle) * radius, 0, w);
                vertices[3 + i * 2] = MathUtils.clamp(h / 2 + MathUtils.sin(angle) * radius, 0, h);
            }
            // A fan from the centre vertex 0: triangle i joins rim points i+1 and i+2, which gives
            // steps triangles over steps+1 rim points.
            short[] triangles = new short[steps * 3];
            for (int i = 0; i < steps; i++) {
                triangles[i * 3] = 0;
                triangles[i * 3 + 1] = (short) (i + 1);
                triangles[i * 3 + 2] = (short) (i + 2);
            }
            batch.draw(new PolygonRegion(bitmap.region, vertices, triangles), x, y, w / 2, h / 2, w, h, scaleX, scaleY, 0);
        }
        batch.setColor(Color.WHITE);
    }

    // ---- text ----

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        drawString(batch, text, x, y, 1f, 255, 255, 255, 255);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale, 255, 255, 255, 255);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int red, int green, int blue, int alpha) {
        drawString(batch, text, x, y, 1f, red, green, blue, alpha);
    }

    /**
     * Text in the default font with its top left corner at (x, y).
     */
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale, int red, int green, int blue, int alpha) {
        if (font == null)
            init();
        // The point passed on is shifted from (x, y) by half the scaled width and line height:
        // text 80 wide at scale 0.5 moves x by 20.
        float width = font.getStringWidth(text) * scale;
        float height = font.getLineHeight() * scale;
        font.drawString(batch, text, x + width / 2, y + height / 2, scale, red, green, blue, alpha);
    }

    // ---- shapes ----

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        if (pixel == null)
            init();
        setTint(batch, red, green, blue, alpha);
        // The white pixel is stretched to width by height and coloured by the tint.
        batch.draw(pixel, x, y, width, height);
        batch.setColor(Color.WHITE);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, float width, int red, int green, int blue, int alpha) {
        if (pixel == null)
            init();
        // From (0, 0) to (30, 40) the length is 50 and the angle about 53.13 degrees.
        float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        float angle = MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees;
        setTint(batch, red, green, blue, alpha);
        // The pixel is stretched along the line and rotated about its start. Moving y up by half
        // the width with origin y at half the width centres the thickness on the segment.
        batch.draw(pixel, x1, y1 - width / 2, 0, width / 2, length, width, 1, 1, angle);
        batch.setColor(Color.WHITE);
    }

    /**
     * A red line of the given length from (x, y) at angle degrees, less the camera offset.
     */
    public static void drawLineAtAngle(PolygonSpriteBatch batch, float x, float y, float angle, float length, Point offset) {
        float x2 = x + MathUtils.cosDeg(angle) * length;
        float y2 = y + MathUtils.sinDeg(angle) * length;
        drawLine(batch, x - offset.x, y - offset.y, x2 - offset.x, y2 - offset.y, 2, 255, 0, 0, 255);
    }

    public static void drawCircle(PolygonSpriteBatch batch, float x, float y, float radius, float width, int segments, int red, int green, int blue, int alpha, Point offset) {
        float cx = x - offset.x;
        float cy = y - offset.y;
        // The circle is drawn as segments straight lines; a segments value of 0 draws nothing.
        for (int i = 0; i < segments; i++) {
            float a1 = MathUtils.PI2 * i / segments;
            float a2 = MathUtils.PI2 * (i + 1) / segments;
            drawLine(batch, cx + MathUtils.cos(a1) * radius, cy + MathUtils.sin(a1) * radius, cx + MathUtils.cos(a2) * radius, cy + MathUtils.sin(a2) * radius, width, red, green, blue, alpha);
        }
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        drawPoint(batch, x, y, ColorRGBA.RED);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, ColorRGBA color) {
        // An 8x8 square centred on (x, y).
        fillRect(batch, x - 4, y - 4, 8, 8, color.red, color.green, color.blue, color.alpha);
    }
}
