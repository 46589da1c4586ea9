/*
 * Walks the indices 0 to count-1 once, in ascending order, handing each to next(int); a count of
 * zero or less yields nothing.
 */
package com.jalvelio.util.invoke.itql;

import java.util.NoSuchElementException;

/**
 * Iterates over the indices 0..count-1, yielding {@link #next(int)} for each.
 */
public abstract class AbstractIndexBasedIterator<E> extends NoRemoveIterator<E> {

    private final int count;
    private int index = 0;

    public AbstractIndexBasedIterator(int count) {
        this.count = count;
    }

    protected abstract E next(int index);

    @Override
    public boolean hasNext() {
        return index < count;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The index advances even when next(int) throws.
        return next(index++);
    }
}
