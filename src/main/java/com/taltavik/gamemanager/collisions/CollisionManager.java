package com.taltavik.gamemanager.collisions;

import com.taltavik.platform.ArrayList;

/**
 * Keeps the collision shapes of the current level. init starts an empty set; deallocate drops it
 * when the view that used it goes away.
 */
public class CollisionManager {

    public static ArrayList<CollisionSpine> collisions;

    public static void init() {
        collisions = new ArrayList<>();
    }

    public static void deallocate() {
        if (collisions != null)
            collisions.clear();
        collisions = null;
    }
}
