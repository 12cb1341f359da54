package com.taltavik.riextensions.admanager.implementations;

/**
 * Rewarded ad of Facebook Audience Network (waterfall name "facebookVideo", registered only with consent).
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen, the reward is earned at its end, and is then closed.
 */
public class FacebookVideoAd extends FacebookAd {

    public static void initialize() {
        FacebookAd.initialize();
    }

    @Override
    protected boolean rewarded() {
        return true;
    }
}
