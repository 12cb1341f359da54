/*
 * Wraps a Map behind typed put, get and remove calls. The default map is a LinkedHashMap, so
 * keys() and values() come out in insertion order, and index i of one array belongs with index i
 * of the other.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed key-value map. keys() and values() list the entries in the same order.
 */
public class DictionaryKeyValueTyped<K, V> {
    protected final Map<K, V> map;

    public DictionaryKeyValueTyped() {
        // Insertion order holds: putting a key that is already there replaces its value but keeps
        // its first position.
        this(new LinkedHashMap<>());
    }

    protected DictionaryKeyValueTyped(Map<K, V> map) {
        this.map = map;
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public Object[] keys() {
        // toArray makes a new array, so later puts or removes leave an array already returned
        // unchanged.
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
