package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The typed map on a ConcurrentHashMap, for maps that download threads and the game thread use at
 * once (no null keys or values).
 */
public class DictionaryKeyValueTypedConcurrent<K, V> extends DictionaryKeyValueTyped<K, V> {
    public DictionaryKeyValueTypedConcurrent() {
        super(new ConcurrentHashMap<>());
    }
}
