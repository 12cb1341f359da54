package com.taltavik.platform;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A linked list with a lock that a walker holds while it changes the list through its iterator.
 */
public class LinkedList<T> implements Iterable<T> {
    public java.util.LinkedList<T> items = new java.util.LinkedList<T>();
    public ReentrantLock listLock = new ReentrantLock();

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public void add(T item) {
        items.add(item);
    }

    public void insertAt(int index, T item) {
        items.add(index, item);
    }

    public T remove(int index) {
        return items.remove(index);
    }

    public void clear() {
        items.clear();
    }

    public void lock() {
        listLock.lock();
    }

    public void unlock() {
        listLock.unlock();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return items.iterator();
    }
}
