/*
 * Wraps a LinkedHashMap behind the engine's map calls, so keys(), iterator(), getAllKeys and
 * getAllValues all follow insertion order. keys() and iterator() hand out the engine's Iterator
 * over the live key set, so removing through it changes this map.
 */
package com.taltavik.platform;

import java.util.LinkedHashMap;

/**
 * The engine's map. Keys keep the order they were first put in.
 */
public class DictionaryKeyValue<K, V> {
    public LinkedHashMap<K, V> map;

    public DictionaryKeyValue() {
        map = new LinkedHashMap<K, V>();
    }

    public DictionaryKeyValue(int capacity) {
        // LinkedHashMap throws on a negative initial capacity, so any capacity below 1 is raised
        // to 1.
        map = new LinkedHashMap<K, V>(Math.max(capacity, 1));
    }

    public DictionaryKeyValue(DictionaryKeyValue<K, V> other) {
        map = new LinkedHashMap<K, V>(other.map);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        // A key that is present but mapped to null also gives the default, the same as a missing
        // key.
        V value = map.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Iterator<K> keys() {
        return new Iterator<K>(map.keySet().iterator());
    }

    public Iterator<K> iterator() {
        return keys();
    }

    public Object[] getAllKeys() {
        return map.keySet().toArray();
    }

    public Object[] getAllValues() {
        return map.values().toArray();
    }
}
