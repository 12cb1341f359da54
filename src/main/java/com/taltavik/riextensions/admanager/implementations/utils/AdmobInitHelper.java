package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts the Google Mobile Ads SDK once, before any AdMob ad loads. The SDK is not part of this build, so starting it only
 * records that it was asked for.
 */
public class AdmobInitHelper {
    public static boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Debug.log("AdmobInitHelper: Google Mobile Ads initialized");
    }
}
