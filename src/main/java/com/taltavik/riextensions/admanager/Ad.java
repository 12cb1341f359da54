package com.taltavik.riextensions.admanager;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

/**
 * One ad of one network, built by AdManager.instantiateAd through the no-arg constructor of the
 * network's class. AdManager sets networkName, adUnitId and timeout, calls loadAd on a loader
 * thread (it blocks until the network answers) and, once the spot is shown, showAd on the UI
 * thread. The network classes report what happens through the on... methods below, which pass it
 * on to AdManager's listener.
 */
public abstract class Ad {
    public String networkName;
    public String adUnitId;
    public int timeout;
    public String mediationNetwork = "NA";

    protected volatile boolean loaded;
    protected volatile boolean shown;
    protected volatile boolean cancelled;
    protected long loadedTime;
    protected String failureReasonCode = "NA";
    protected String failureReasonMessage = "NA";

    /**
     * Asks the network for an ad for the spot and waits for its answer. True when an ad filled.
     */
    public abstract boolean loadAd(String spot, String unitId);

    /**
     * Shows the loaded ad. It must report onAdShown before it returns, or AdManager takes the ad
     * as failed to show.
     */
    public abstract void showAd(String spot);

    public void cancelAd() {
        cancelled = true;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Seconds since the ad filled, 0 before that.
     */
    public float getCacheTimeInSec() {
        if (!loaded) {
            return 0;
        }
        return (System.currentTimeMillis() - loadedTime) / 1000f;
    }

    public String getFailureReasonCode() {
        return failureReasonCode;
    }

    public void setFailureReasonCode(float code) {
        failureReasonCode = String.valueOf(code);
    }

    public String getFailureReasonMessage() {
        return failureReasonMessage;
    }

    public void setFailureReasonMessage(String message) {
        failureReasonMessage = message;
    }

    protected void onAdLoaded() {
        loaded = true;
        loadedTime = System.currentTimeMillis();
    }

    protected void onAdLoadFailed(String code, String message) {
        loaded = false;
        failureReasonCode = code;
        failureReasonMessage = message;
    }

    protected void onAdShown() {
        shown = true;
        if (AdManager.currentAdType == AdManager.AdType.interstitialAd) {
            AdManager.lastAdShownTime = System.currentTimeMillis();
        }
        AdManager.muteAudioIfNeeded((Context) ExtensionManager.activity);
        AdManager.notifyListenerOnEvent();
    }

    /**
     * The player watched a rewarded ad to its end.
     */
    protected void onRewardEarned() {
        AdManager.notifyCustomListenerOnShow(this);
    }

    /**
     * The ad was closed; the game gets its turn back.
     */
    protected void onAdClosed() {
        AdManager.unmuteAudioIfNeeded((Context) ExtensionManager.activity);
        AdManager.adState = AdManager.AdStates.notshowing;
        AdManager.notifyListenerOnDismiss();
        AdManager.notifyListener();
    }
}
