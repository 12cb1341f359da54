/*
 * Stand-in for com.unity3d.ads.metadata.MetaData (Unity Ads): key/value settings such as
 * "gdpr.consent", committed into this process only.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    /**
     * The context is ignored here, unlike Unity Ads, whose commit uses it.
     */
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }

    public static Object getCommitted(String key) {
        synchronized (committed) {
            return committed.get(key);
        }
    }
}
