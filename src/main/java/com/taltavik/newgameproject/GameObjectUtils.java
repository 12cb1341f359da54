package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Simple motion for free game objects (y grows downwards).
 */
public class GameObjectUtils {
    /**
     * Downward acceleration in units per second squared.
     */
    public static float gravity = 1500f;

    public static void applyGravity(GameObject object) {
        if (!object.isOnGround) {
            object.velocity.y += gravity * object.deltaTime;
        }
    }

    public static void applyVelocity(GameObject object) {
        object.position.x += object.velocity.x * object.deltaTime;
        object.position.y += object.velocity.y * object.deltaTime;
    }
}
