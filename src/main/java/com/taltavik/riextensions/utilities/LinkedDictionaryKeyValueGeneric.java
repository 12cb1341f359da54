package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;

/**
 * String-keyed map that keeps the order in which keys were first put in.
 */
public class LinkedDictionaryKeyValueGeneric<T> {
    private final LinkedHashMap<String, T> map = new LinkedHashMap<>();

    public synchronized void put(String key, T value) {
        map.put(key, value);
    }

    public synchronized T get(String key) {
        return map.get(key);
    }

    public synchronized Object[] keys() {
        return map.keySet().toArray();
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
