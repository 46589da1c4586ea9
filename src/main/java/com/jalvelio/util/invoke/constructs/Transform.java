package com.jalvelio.util.invoke.constructs;

/**
 * A mapping function from I to O.
 */
@FunctionalInterface
public interface Transform<I, O> {

    O transform(I input);
}
