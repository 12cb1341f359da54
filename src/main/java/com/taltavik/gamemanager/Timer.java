package com.taltavik.gamemanager;

/**
 * A wall-clock timer with a duration in seconds. It runs from start() until stop() or reset(), and
 * once stopped keeps reading the time it ran until it is started again; update() reports each
 * completed period once, and the next period begins at the following update() while the timer
 * still runs. hasFinished() only reads.
 */
public class Timer {
    public float duration;
    public long startTime;
    public boolean active;
    public boolean paused;
    /** The reading while paused or stopped. */
    public float pausedElapsed;
    private boolean periodEnded;

    public Timer(float duration) {
        this.duration = duration;
    }

    public static float scaleDuration(float duration) {
        return duration;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        active = true;
        paused = false;
        periodEnded = false;
    }

    public void stop() {
        pausedElapsed = getElapsedTime();
        active = false;
        periodEnded = false;
    }

    public void setActive(boolean active) {
        if (active)
            start();
        else
            stop();
    }

    public void pause() {
        if (active && !paused) {
            pausedElapsed = getElapsedTime();
            paused = true;
        }
    }

    /** Runs on from the time it read while paused or stopped. */
    public void resume() {
        if (paused || !active) {
            startTime = System.currentTimeMillis() - (long) (pausedElapsed * 1000);
            paused = false;
            active = true;
        }
    }

    /**
     * Stopped; it reads the time it ran until it is started again.
     */
    public void reset() {
        stop();
        paused = false;
    }

    /**
     * A new duration, started again from 0.
     */
    public void reset(float duration) {
        this.duration = duration;
        start();
    }

    public boolean isRunning() {
        return active && !paused;
    }

    public float getElapsedTime() {
        if (paused || !active)
            return pausedElapsed;
        return (System.currentTimeMillis() - startTime) / 1000f;
    }

    public int getElapsedSeconds() {
        return (int) getElapsedTime();
    }

    public float getRemainingTime() {
        return Math.max(0, duration - getElapsedTime());
    }

    public int getRemainingSeconds() {
        return (int) Math.ceil(getRemainingTime());
    }

    public boolean hasFinished() {
        return isRunning() && getElapsedTime() >= duration;
    }

    /**
     * True once per completed period; the next call starts the next period from the moment this
     * one ended.
     */
    public boolean update() {
        if (periodEnded && isRunning()) {
            startTime += (long) (duration * 1000);
            if (System.currentTimeMillis() - startTime >= duration * 1000)
                startTime = System.currentTimeMillis();
        }
        periodEnded = hasFinished();
        return periodEnded;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void addTime(int seconds) {
        duration += seconds;
    }

    public void deallocate() {
        active = false;
        paused = false;
    }
}
