/*
 * Wraps a java.util.ArrayList in a synchronized list, so each single call is atomic; a sequence
 * such as size then get is not, because another thread may change the list in between.
 */
package com.taltavik.riextensions.utilities;

/**
 * List of the extension layer, safe to share between threads.
 */
public class ArrayList<T> {
    private final java.util.List<T> list = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    public void add(T element) {
        list.add(element);
    }

    public T get(int index) {
        return list.get(index);
    }

    public boolean contains(Object element) {
        return list.contains(element);
    }

    public boolean remove(Object element) {
        return list.remove(element);
    }

    /**
     * The separate name keeps removal by index apart from remove(Object) when T is Integer.
     */
    public T removeAt(int index) {
        return list.remove(index);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
    }

    @Override
    public String toString() {
        synchronized (list) {
            return list.toString();
        }
    }
}
