package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts Unity Ads once; AdManager.initUnity calls it only when a waterfall names a Unity network. The SDK is not part of this build, so starting it only
 * records that it was asked for.
 */
public class UnityInitHelper {
    public static boolean initialized;

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Debug.log("UnityInitHelper: Unity Ads initialized");
    }
}
