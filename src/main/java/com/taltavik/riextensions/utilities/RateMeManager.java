package com.taltavik.riextensions.utilities;

/**
 * The rate-me prompt itself is the game's (its rate-us screen, its "rateMeCondition"); the
 * extension keeps when this run's prompt bookkeeping started.
 */
public class RateMeManager {
    public static long initTime;

    public static void init() {
        initTime = System.currentTimeMillis();
    }
}
