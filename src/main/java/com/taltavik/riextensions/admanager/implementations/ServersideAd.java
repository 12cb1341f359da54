package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Debug;

/**
 * House interstitial served by the company's own ad server (waterfall name "serverside").
 * No ad server is reached from this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen and is then closed (NetworkAd).
 */
public class ServersideAd extends NetworkAd {
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
        Debug.log("ServersideAd initialized");
    }

    public ServersideAd() {
        super("serverside", "ServersideAd");
    }
}
