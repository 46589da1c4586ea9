/*
 * Walks a class's superclass chain, starting from its direct superclass, so the class itself is
 * never returned. Object, interfaces and primitives have no superclass, so for them the iterator
 * is empty from the start.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.util.invoke.itql.NoRemoveIterator;

import java.util.NoSuchElementException;

/**
 * Iterates the superclasses of a class, nearest first.
 */
class ClassHierarchyIterator extends NoRemoveIterator<Class<?>> {

    private Class<?> next;

    ClassHierarchyIterator(Class<?> cl) {
        this.next = cl.getSuperclass();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Class<?> next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        Class<?> current = next;
        // Advances before returning; the chain ends when getSuperclass gives null.
        next = next.getSuperclass();
        return current;
    }
}
