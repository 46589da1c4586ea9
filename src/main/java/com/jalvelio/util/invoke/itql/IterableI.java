/*
 * Builds where and select on a new iterator() call, wrapped in Guava's lazy filter or transform
 * view and returned through Itq.from, so each result can be iterated only once.
 */
package com.jalvelio.util.invoke.itql;

import com.jalvelio.util.invoke.constructs.Transform;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A lazy query over an iterable: {@link #where} filters, {@link #select} maps.
 */
public interface IterableI<T> extends Iterable<T> {

    default List<T> toList() {
        return Lists.newArrayList(iterator());
    }

    default IterableI<T> where(Transform<T, Boolean> condition) {
        // A null Boolean from the condition fails on unboxing.
        return Itq.from(Iterators.filter(iterator(), condition::transform));
    }

    default <O> IterableI<O> select(Transform<T, O> transform) {
        return Itq.from(Iterators.transform(iterator(), transform::transform));
    }
}
