package com.taltavik.riextensions.utilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value map of the extension layer, safe to share between threads. Keys keep the order they
 * were first put in, so request parameters built from it come out in that order.
 */
public class DictionaryKeyValue {
    private final Map<Object, Object> map = Collections.synchronizedMap(new LinkedHashMap<>());

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object getOrDefault(Object key, Object defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public void putAll(DictionaryKeyValue other) {
        synchronized (other.map) {
            map.putAll(other.map);
        }
    }

    public Object[] keys() {
        synchronized (map) {
            return map.keySet().toArray();
        }
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    @Override
    public String toString() {
        synchronized (map) {
            return map.toString();
        }
    }
}
