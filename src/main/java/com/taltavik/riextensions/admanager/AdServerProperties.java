package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Utility;

/**
 * One network in a spot's waterfall: its name, how long a load may take (seconds), how many loads
 * it gets before the others are tried first (maxCacheCount) and its ad unit id. cacheCount is what
 * is left of maxCacheCount; with resetCacheCountOnExit false it is kept in the app preferences between starts.
 */
public class AdServerProperties {
    public String name;
    public String id;
    public String adUnitId;
    public int timeout;
    public int cacheCount;
    public int maxCacheCount;
    public boolean isUnfilled;
    public boolean isIgnored;
    public boolean resetCacheCountOnExit = true;

    public AdServerProperties(String name, int timeout, int maxCacheCount, String adUnitId) {
        this.name = name;
        this.timeout = timeout;
        this.maxCacheCount = maxCacheCount;
        this.adUnitId = adUnitId;
        this.id = name;
        this.cacheCount = maxCacheCount;
    }

    public AdServerProperties initForSpot(String spot, boolean resetCacheCountOnExit) {
        this.id = spot + "_" + name;
        this.resetCacheCountOnExit = resetCacheCountOnExit;
        if (!resetCacheCountOnExit) {
            try {
                cacheCount = Integer.parseInt(Utility.getPreference(getStorageKey(), "" + maxCacheCount));
            } catch (Exception e) {
                cacheCount = maxCacheCount;
            }
        }
        return this;
    }

    public String getStorageKey() {
        return "ri_ad_cacheCount_" + id;
    }

    public void onCacheCountReset() {
        saveCacheCount();
    }

    public void saveCacheCount() {
        if (!resetCacheCountOnExit) {
            Utility.savePreference(getStorageKey(), "" + cacheCount);
        }
    }
}
