package com.taltavik.riextensions.admanager;

/**
 * What AdManager tells the game (AdManager.setListener).
 */
public interface AdManagerEvents {

    /** A network of the pool answered (pool name, network name). */
    void onAdNetworkEvent(String poolName, String networkName);

    /** The player earned the reward of a rewarded ad. */
    void onRewardedVideoCompleted();

    /** The ad is over (closed, skipped, refused or failed to show): the game goes on. */
    void onReturnFromAdEvent();

    /** The ad is on screen. */
    void onAdShown();

    /** The ad was dismissed. */
    void onAdCancelled();

    /** A rewarded ad was left before its end. */
    void onVideoSkipped();

    /** An ad for the spot finished downloading. */
    void onAdDownloadEvent(String spot);

    /** No network filled the spot. */
    void onAdDownloadFailed(String spot);
}
