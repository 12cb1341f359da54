package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts Facebook Audience Network once, before any Facebook ad loads. The SDK is not part of this build, so starting it only
 * records that it was asked for.
 */
public class AudienceNetworkInitializeHelper {
    public static boolean initialized;

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Debug.log("AudienceNetworkInitializeHelper: Audience Network initialized");
    }
}
