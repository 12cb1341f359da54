/*
 * Tracks a percentage chance that grows by chanceStep after each increase, returns to baseChance
 * on reset, and stops all successes and increases while locked.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

public class Probability {
    public float baseChance;
    public float currentChance;
    public float chanceStep; // how much to increase each time
    public boolean lastSuccess;

    public boolean isLocked = false;

    public Probability(float baseChance, float chanceStep) {
        this.baseChance = baseChance;
        this.currentChance = baseChance;
        this.chanceStep = chanceStep;
    }

    public void resetHit() {
        lastSuccess = false;
    }

    public void increaseChance() {
        if (isLocked) return;
        currentChance += chanceStep;
    }

    public void resetChance() {
        currentChance = baseChance;
    }

    /**
     * Succeeds when a float drawn from 0 to 100 is at most currentChance minus 1: at chance 30 a
     * roll of 28.7 hits and 29.5 misses. While locked it returns false without changing
     * lastSuccess.
     */
    public boolean rollSuccess() {
        if (isLocked) {
            return false;
        }
        if (currentChance > 0) {
            float roll = PlatformService.randomFloatInRange(0.0f, 100);
            if (roll <= currentChance - 1) {
                lastSuccess = true;
                return true;
            } else {
                lastSuccess = false;
                return false;
            }
        }
        lastSuccess = false;
        return false;

    }
}
