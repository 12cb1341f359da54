package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ObjectPool;

/**
 * The platformer template's trail effects, kept ready in a pool.
 */
public class VFXTrail {
    public static ObjectPool pool;

    /**
     * Makes a new pool with 10 trails. Creation errors are logged, not thrown.
     */
    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(VFXTrail.class, 10);
        } catch (Exception e) {
            Debug.log("Error creating VFXTrail Pool");
            e.printStackTrace();
        }
    }
}
