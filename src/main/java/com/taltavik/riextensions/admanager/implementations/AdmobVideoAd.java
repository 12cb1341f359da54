package com.taltavik.riextensions.admanager.implementations;

/**
 * Rewarded ad of Google AdMob (waterfall name "admobVideo").
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen, the reward is earned at its end, and is then closed.
 */
public class AdmobVideoAd extends AdmobAd {

    public static void initialize() {
        AdmobAd.initialize();
    }

    @Override
    protected boolean rewarded() {
        return true;
    }
}
