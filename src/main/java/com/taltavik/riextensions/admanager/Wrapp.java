package com.taltavik.riextensions.admanager;

/**
 * Shared between AdManager.downloadWithTimeout and its loader thread: the ad being loaded, whether
 * the load has returned, and whether the wait gave up first.
 */
public class Wrapp {
    public volatile Ad ad;
    public volatile boolean isCompleted;
    public volatile boolean isTimedOut;
}
