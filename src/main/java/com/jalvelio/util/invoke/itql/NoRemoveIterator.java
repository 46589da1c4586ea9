package com.jalvelio.util.invoke.itql;

import java.util.Iterator;

/**
 * An iterator that does not support {@link #remove()}.
 */
public abstract class NoRemoveIterator<E> implements Iterator<E> {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove");
    }
}
