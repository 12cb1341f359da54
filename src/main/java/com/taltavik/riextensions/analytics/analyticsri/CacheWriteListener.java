package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Told when an event has been appended to the cache file.
 */
public interface CacheWriteListener {
    void onCacheWrite(String eventName);
}
