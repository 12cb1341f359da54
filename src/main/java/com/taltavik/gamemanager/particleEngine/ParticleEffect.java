package com.taltavik.gamemanager.particleEngine;

/**
 * The engine's own particle effects (not libGDX's ParticleEffect).
 */
public class ParticleEffect {

    /**
     * Loads what the particle effects draw.
     */
    public static void loadResources() {
        // The particle effect files the engine loads exist nowhere in this program.
    }
}
