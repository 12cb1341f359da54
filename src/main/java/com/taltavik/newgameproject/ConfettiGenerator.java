/*
 * Keeps one shared generator, made on first getInstance call, whose update adds at most one piece
 * per call while active and below maxPieces, then moves every piece and drops those that fall past
 * the screen; paint draws each piece as a filled rectangle. The static enabled flag lives apart
 * from the instance, and clear only acts on an instance that already exists.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import java.util.ArrayList;

/**
 * Confetti falling from the top of the screen while active. Enabled says whether a skeleton event
 * may start it at all.
 */
public class ConfettiGenerator {
    public static ConfettiGenerator instance;
    public static boolean enabled = true;

    /**
     * Index 5 of each piece picks a row here; BurstingConfettiGenerator uses the same rows.
     */
    public static final int[][] COLOURS = {{230, 60, 60}, {60, 160, 230}, {250, 210, 60}, {80, 200, 90}, {200, 90, 220}};

    public boolean active = false;
    public int maxPieces = 120;
    public ArrayList<float[]> pieces = new ArrayList<>();

    public static ConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new ConfettiGenerator();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Drops every piece and stops the generator.
     */
    public static void clear() {
        if (instance != null) {
            instance.pieces.clear();
            instance.active = false;
        }
    }

    /**
     * Fewer pieces on low-end devices.
     */
    public void initialize(boolean lowEnd) {
        pieces.clear();
        active = false;
        maxPieces = lowEnd ? 40 : 120;
    }

    public void setEnabled(boolean enabled) {
        ConfettiGenerator.enabled = enabled;
        // Turning it off stops new pieces, but pieces already falling keep moving until they leave
        // the screen.
        if (!enabled) {
            active = false;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Each piece is {x, y, fall speed, sideways speed, size, colour index}.
     */
    public void update() {
        // With maxPieces 120, the rain grows by one piece per update until 120 are live; removals
        // below make room for new ones.
        if (active && pieces.size() < maxPieces) {
            pieces.add(new float[]{PlatformService.randomFloatInRange(0, GameManager.screenWidth), -20,
                    PlatformService.randomFloatInRange(3, 7), PlatformService.randomFloatInRange(-1.5f, 1.5f),
                    PlatformService.randomFloatInRange(8, 16), PlatformService.randomIndex(COLOURS.length)});
        }
        // Walks backwards so remove(i) does not shift pieces not yet visited.
        for (int i = pieces.size() - 1; i >= 0; i--) {
            float[] piece = pieces.get(i);
            piece[1] += piece[2];
            piece[0] += piece[3];
            // y grows downwards: a piece starting at -20 is removed once its y passes screenHeight
            // + 20.
            if (piece[1] > GameManager.screenHeight + 20) {
                pieces.remove(i);
            }
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < pieces.size(); i++) {
            float[] piece = pieces.get(i);
            int[] colour = COLOURS[(int) piece[5]];
            // Height is 0.6 of the size, so a size-10 piece is a 10 by 6 rectangle.
            Bitmap.fillRect(batch, piece[0], piece[1], piece[4], piece[4] * 0.6f, colour[0], colour[1], colour[2], 255);
        }
    }
}
