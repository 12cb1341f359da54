package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.utilities.Debug;

/**
 * What every network wrapper of this package does alike. The networks' SDKs are not part of
 * this build: a wrapper answers as the network's test ad does. A load fills unless the ad was
 * cancelled (AdManager's timeout); a shown ad stays displayTimeMs (1000) ms on screen, a
 * rewarded one earns its reward at its end, and is then closed.
 * Each network class names its network and log tag in its no-arg constructor (AdManager builds
 * it by reflection) and its rewarded variant answers true from rewarded().
 */
public abstract class NetworkAd extends Ad {
    /** How long a shown ad stays on screen before it is closed, in ms. */
    public static long displayTimeMs = 1000;

    private final String network;
    private final String tag;

    protected NetworkAd(String network, String tag) {
        this.network = network;
        this.tag = tag;
    }

    protected boolean rewarded() {
        return false;
    }

    @Override
    public boolean loadAd(String spot, String unitId) {
        mediationNetwork = network;
        if (cancelled) {
            onAdLoadFailed("cancelled", "load cancelled");
            return false;
        }
        Debug.log(tag + " filled: spot = " + spot + " unit = " + unitId);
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
        new Thread(tag + "-display") {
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
