package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;

/**
 * The pool the platformer template keeps its lightning bolts in.
 */
public class lightningBoltPool {
    public static ObjectPool pool;

    /**
     * Makes a new, empty pool; the bolt object it would hold exists nowhere in this program.
     */
    public static void createPool() {
        pool = new ObjectPool();
    }
}
