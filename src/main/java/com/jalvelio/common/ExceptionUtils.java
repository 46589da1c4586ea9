package com.jalvelio.common;

import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * @return the first of t and its causes that is a {@code type}, or empty
     */
    public static <T extends Throwable> Optional<T> getCausalException(Throwable t, Class<T> type) {
        Set<Throwable> seen = Sets.newIdentityHashSet();
        for (Throwable c = t; c != null && seen.add(c); c = c.getCause()) {
            if (type.isInstance(c)) {
                return Optional.of(type.cast(c));
            }
        }
        return Optional.empty();
    }
}
