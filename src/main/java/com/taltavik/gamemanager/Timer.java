package com.taltavik.gamemanager;

/**
 * A wall-clock timer with a duration in seconds. It runs from start() until stop(); update()
 * reports each completed period once and begins the next, while hasFinished() only reads.
 */
public class Timer {
    public float duration;
    public long startTime;
    public boolean active;
    public boolean paused;
    public float pausedElapsed;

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
    }

    public void stop() {
        active = false;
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

    public void resume() {
        if (paused) {
            startTime = System.currentTimeMillis() - (long) (pausedElapsed * 1000);
            paused = false;
            active = true;
        }
    }

    /**
     * Stopped, back at 0.
     */
    public void reset() {
        active = false;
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
        if (paused)
            return pausedElapsed;
        if (!active)
            return 0;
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
     * True once per completed period; the next period starts from the moment this one ended.
     */
    public boolean update() {
        if (!hasFinished())
            return false;
        startTime += (long) (duration * 1000);
        if (System.currentTimeMillis() - startTime >= duration * 1000)
            startTime = System.currentTimeMillis();
        return true;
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
