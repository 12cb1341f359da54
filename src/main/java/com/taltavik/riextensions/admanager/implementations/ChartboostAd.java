package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Interstitial of Chartboost (waterfall name "chartboost"; the spot carries the country suffix AdManager adds).
 * The network's SDK is not part of this build: the wrapper answers as the network's test ad
 * does. A load fills unless the ad was cancelled (AdManager's timeout); a shown ad stays
 * displayTimeMs (1000) ms on screen and is then closed.
 */
public class ChartboostAd extends Ad {
    public static boolean initialized;

    public static void initialize() {
        initialized = true;
        Debug.log("ChartboostAd initialized");
    }

    /** How long a shown ad stays on screen before it is closed, in ms. */
    public static long displayTimeMs = 1000;

    protected boolean rewarded() {
        return false;
    }

    @Override
    public boolean loadAd(String spot, String unitId) {
        mediationNetwork = "chartboost";
        if (cancelled) {
            onAdLoadFailed("cancelled", "load cancelled");
            return false;
        }
        Debug.log("ChartboostAd filled: spot = " + spot + " unit = " + unitId);
        onAdLoaded();
        return true;
    }

    @Override
    public void showAd(String spot) {
        if (!loaded || cancelled) {
            return;
        }
        onAdShown();
        final boolean rewarded = rewarded();
        new Thread("ChartboostAd-display") {
            @Override
            public void run() {
                try {
                    Thread.sleep(displayTimeMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (rewarded) {
                    onRewardEarned();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                onAdClosed();
            }
        }.start();
    }
}
