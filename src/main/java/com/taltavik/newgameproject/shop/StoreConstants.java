/*
 * Replaces the default product ids with remote config values during init. Each default is kept
 * when the config gives null or an empty string.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Store-wide constants that remote config may replace.
 */
public class StoreConstants {
    public static String removeAdsProductId = "remove_ads";
    public static String coinPackProductId = "CoinPack1";

    public static void init() {
        // Each key is checked on its own, so one id can change while the other keeps its default.
        String removeAds = RemoteConfigManager.getStringOrEmpty("removeAdsProductId");
        if (removeAds != null && !removeAds.equals("")) {
            removeAdsProductId = removeAds;
        }
        String coinPack = RemoteConfigManager.getStringOrEmpty("coinPackProductId");
        if (coinPack != null && !coinPack.equals("")) {
            coinPackProductId = coinPack;
        }
    }
}
