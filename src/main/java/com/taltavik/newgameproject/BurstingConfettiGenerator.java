package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import java.util.ArrayList;

/**
 * One burst of confetti from the middle of the screen, started by setActive(true): the pieces fly
 * out, fall and leave the screen.
 */
public class BurstingConfettiGenerator {
    public static BurstingConfettiGenerator instance;

    public boolean active = false;
    public int burstSize = 150;
    public ArrayList<float[]> pieces = new ArrayList<>();

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }

    /**
     * Drops the generator and its pieces.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Smaller bursts on low-end devices.
     */
    public void initialize(boolean lowEnd) {
        pieces.clear();
        active = false;
        burstSize = lowEnd ? 50 : 150;
    }

    /**
     * true starts a new burst; false removes the pieces.
     */
    public void setActive(boolean active) {
        this.active = active;
        pieces.clear();
        if (!active) {
            return;
        }
        float centreX = GameManager.screenWidth / 2f;
        float centreY = GameManager.screenHeight / 2f;
        for (int i = 0; i < burstSize; i++) {
            float angle = PlatformService.randomFloatInRange(0, (float) (Math.PI * 2));
            float speed = PlatformService.randomFloatInRange(6, 18);
            // {x, y, x speed, y speed, size, colour index}
            pieces.add(new float[]{centreX, centreY, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed - 8,
                    PlatformService.randomFloatInRange(8, 16), PlatformService.randomIndex(ConfettiGenerator.COLOURS.length)});
        }
    }

    public void update() {
        for (int i = pieces.size() - 1; i >= 0; i--) {
            float[] piece = pieces.get(i);
            piece[0] += piece[2];
            piece[1] += piece[3];
            piece[2] *= 0.98f;
            piece[3] += 0.4f;
            if (piece[1] > GameManager.screenHeight + 20) {
                pieces.remove(i);
            }
        }
        if (pieces.isEmpty()) {
            active = false;
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < pieces.size(); i++) {
            float[] piece = pieces.get(i);
            int[] colour = ConfettiGenerator.COLOURS[(int) piece[5]];
            Bitmap.fillRect(batch, piece[0], piece[1], piece[4], piece[4] * 0.6f, colour[0], colour[1], colour[2], 255);
        }
    }
}
