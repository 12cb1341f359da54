package com.taltavik.gamemanager;

import com.badlogic.gdx.math.MathUtils;

/**
 * Hands out the given values in a shuffled order, each once per round; a new round is shuffled
 * when the last one has been taken.
 */
public class NumberPool<T> {
    public T[] values;
    public int[] order;
    public int index;

    public NumberPool(T[] values) {
        this.values = values;
        order = new int[values.length];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        shuffle();
    }

    public void shuffle() {
        for (int i = order.length - 1; i > 0; i--) {
            int j = MathUtils.random(i);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        index = 0;
    }

    public T getCurrent() {
        return values[order[index]];
    }

    public void moveToNext() {
        index++;
        if (index >= order.length)
            shuffle();
    }

    public T getNext() {
        T value = getCurrent();
        moveToNext();
        return value;
    }

    public T getRandomValue() {
        return values[MathUtils.random(values.length - 1)];
    }
}
