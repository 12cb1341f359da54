package com.taltavik.platform;

/**
 * What a skeleton event does when it fires (read from the skeleton's event table): play or stop
 * sounds, or start slow motion.
 */
public class SpineEventData {
    public enum Command {
        PLAY_SOUND, STOP_SOUND, START_SLOW_MOTION
    }

    public Command command;
    public int[] soundIds;
    public float playChance = 1.0f;
    public float volume = 1.0f;
    public boolean useConsistentSound;
    /**
     * -1 plays the sound looped until a STOP_SOUND event, otherwise once.
     */
    public int playMode;
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionDelay;
}
