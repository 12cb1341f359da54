package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.GameGDX;

/**
 * A frame timer with a duration in seconds. It runs from start() until stop() or reset(), and once
 * stopped keeps reading the time it ran until it is started again. Its time grows only through the
 * per-frame checks, update() and hasFinished(): each counts the current frame's time once while the
 * timer runs, so a timer that is not checked stands still, and one checked twice in a frame counts
 * that frame once. update() reports each completed period once, and the next period begins at the
 * following update() while the timer still runs.
 */
public class Timer {
    public float duration;
    /** The running time counted so far. */
    public float elapsed;
    public boolean active;
    public boolean paused;
    /** The game clock (GameGDX.elapsedTime) of the last frame counted or of the start. */
    private float countedClock;
    private boolean periodEnded;

    public Timer(float duration) {
        this.duration = duration;
    }

    public static float scaleDuration(float duration) {
        return duration;
    }

    public void start() {
        elapsed = 0;
        countedClock = GameGDX.elapsedTime;
        active = true;
        paused = false;
        periodEnded = false;
    }

    public void stop() {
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
        if (active)
            paused = true;
    }

    /** Runs on from the time it read while paused or stopped. */
    public void resume() {
        if (paused || !active) {
            countedClock = GameGDX.elapsedTime;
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

    /** Adds the current frame's time, once per frame, while the timer runs. */
    private void countFrame() {
        float clock = GameGDX.elapsedTime;
        if (clock != countedClock && isRunning())
            elapsed += Gdx.graphics.getDeltaTime();
        countedClock = clock;
    }

    public float getElapsedTime() {
        return elapsed;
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
        countFrame();
        return isRunning() && elapsed >= duration;
    }

    /**
     * True once per completed period; the next call starts the next period from the moment this
     * one ended.
     */
    public boolean update() {
        if (periodEnded && isRunning()) {
            elapsed -= duration;
            if (elapsed >= duration)
                elapsed = 0;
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
