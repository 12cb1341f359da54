package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Told when an event has been added to the in-memory bucket that is uploaded next.
 */
public interface BucketWriteListener {
    void onBucketWrite(String eventName);
}
