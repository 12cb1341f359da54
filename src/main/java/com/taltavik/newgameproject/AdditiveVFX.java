package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ObjectPool;

/**
 * The platformer template's additive-blended effects, kept ready in a pool.
 */
public class AdditiveVFX {
    public static ObjectPool pool;

    /**
     * Makes a new pool with 10 effects. Creation errors are logged, not thrown.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(AdditiveVFX.class, 10);
        } catch (Exception e) {
            Debug.log("Error creating AdditiveVFX Pool");
            e.printStackTrace();
        }
    }
}
