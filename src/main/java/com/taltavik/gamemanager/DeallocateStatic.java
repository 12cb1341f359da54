package com.taltavik.gamemanager;

import com.taltavik.newgameproject.VFX;

/**
 * Tears down the static state that lives across views (object pools of effects) when a view is
 * left, so that the next view starts from nothing.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        VFX._deallocateStatic();
    }
}
