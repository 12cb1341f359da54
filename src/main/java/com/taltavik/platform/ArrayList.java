/*
 * Wraps a java.util.ArrayList, kept in the public items field, and forwards each call to it. The
 * stack helpers work on the last element, so on an empty list getLast, removeLast, peek and pop
 * throw IndexOutOfBoundsException from index -1.
 */
package com.taltavik.platform;

/**
 * The engine's list: a java.util.ArrayList kept in items, with the stack helpers (peek, pop,
 * getLast, removeLast) the game uses on it.
 */
public class ArrayList<T> implements Iterable<T> {
    public java.util.ArrayList<T> items;

    public ArrayList() {
        items = new java.util.ArrayList<T>();
    }

    public ArrayList(int capacity) {
        items = new java.util.ArrayList<T>(capacity);
    }

    public ArrayList(T[] values) {
        // The fixed-size list from Arrays.asList is copied, so this list can grow and does not
        // write through to values.
        items = new java.util.ArrayList<T>(java.util.Arrays.asList(values));
    }

    public ArrayList(ArrayList<T> other) {
        // Shallow copy: the two lists are separate, but they hold the same elements.
        items = new java.util.ArrayList<T>(other.items);
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(ArrayList<T> other) {
        items.addAll(other.items);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /**
     * With an int argument this index overload is chosen over remove(T), even when T is Integer.
     */
    public T remove(int index) {
        return items.remove(index);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public T removeAt(int index) {
        return items.remove(index);
    }

    public T getLast() {
        return items.get(items.size() - 1);
    }

    public T removeLast() {
        return items.remove(items.size() - 1);
    }

    /**
     * The list used as a stack: the last element is the top.
     */
    public T peek() {
        return getLast();
    }

    public T pop() {
        return removeLast();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Iteration follows the order of items.
        return new Iterator<T>(items.iterator());
    }
}
