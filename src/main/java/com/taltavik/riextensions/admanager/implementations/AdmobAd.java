package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Interstitial of Google AdMob (waterfall name "admob").
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen and is then closed (NetworkAd).
 */
public class AdmobAd extends NetworkAd {
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
        Debug.log("AdmobAd initialized");
    }

    public AdmobAd() {
        super("admob", "AdmobAd");
    }
}
