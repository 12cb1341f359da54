package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Interstitial of Unity Ads (waterfall name "unity").
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen and is then closed (NetworkAd).
 */
public class UnityAd extends NetworkAd {
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
        Debug.log("UnityAd initialized");
    }

    public UnityAd() {
        super("unity", "UnityAd");
    }
}
