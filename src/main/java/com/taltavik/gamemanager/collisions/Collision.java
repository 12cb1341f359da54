package com.taltavik.gamemanager.collisions;

/**
 * Common type of the engine's collision shapes (CollisionPoly, ...).
 */
public abstract class Collision {
}
