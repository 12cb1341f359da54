package com.taltavik.gamemanager;

import com.taltavik.platform.SpriteFrame;

/**
 * A frame-by-frame animation: its SpriteFrames, each shown for frameDuration milliseconds.
 */
public class FrameAnimation {
    public SpriteFrame[] frames;
    public int frameDuration;

    public FrameAnimation(SpriteFrame[] frames) {
        this.frames = frames;
    }

    public void initialize(SpriteFrame[] frames, int frameDuration) {
        this.frames = frames;
        this.frameDuration = frameDuration;
    }

    /**
     * The frames belong to whoever loaded them (SpriteFrame.disposeFrames); only the reference
     * goes.
     */
    public void deallocate() {
        frames = null;
    }
}
