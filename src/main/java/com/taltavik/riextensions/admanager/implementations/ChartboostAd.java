package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Interstitial of Chartboost (waterfall name "chartboost"; the spot carries the country suffix AdManager adds).
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen and is then closed (NetworkAd).
 */
public class ChartboostAd extends NetworkAd {
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
        Debug.log("ChartboostAd initialized");
    }

    public ChartboostAd() {
        super("chartboost", "ChartboostAd");
    }
}
