package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Deallocator;

/**
 * A scripted sequence played over the gameplay (a boss entry); the player may skip it.
 */
public class Cinematic {

    public boolean skipped;

    public void skip() {
        skipped = true;
    }

    public void _deallocateClass() {
        Deallocator.deallocate(this, null, false);
    }
}
