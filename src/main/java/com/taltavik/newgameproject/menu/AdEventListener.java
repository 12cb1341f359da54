package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded ad shown for it went.
 */
public interface AdEventListener {
    void onAdShown();

    /**
     * No ad could be shown (no internet, none available).
     */
    void onAdFailed();

    void onAdRewarded();

    void onAdClosed();
}
