package com.taltavik.platform;

/**
 * Walks the keys of a DictionaryKeyValue; remove() takes the last returned key out of the map.
 */
public class Iterator<T> implements java.util.Iterator<T> {
    public java.util.Iterator<T> source;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        return source.next();
    }

    @Override
    public void remove() {
        source.remove();
    }
}
