package com.jalvelio.util.invoke.itql;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Collections;
import java.util.Iterator;

/**
 * Iterable/iterator queries.
 */
public final class Itq {

    private Itq() {
    }

    /**
     * A single-pass {@link IterableI} over the given iterator: {@code iterator()} returns the iterator itself.
     */
    public static <T> IterableI<T> from(Iterator<T> iterator) {
        checkNotNull(iterator, "iterator");
        return () -> iterator;
    }

    public static <T> Iterator<T> emptyIterator() {
        return Collections.emptyIterator();
    }
}
