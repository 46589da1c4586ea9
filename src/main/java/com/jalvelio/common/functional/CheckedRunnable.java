package com.jalvelio.common.functional;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * A runnable that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedRunnable {

    void run() throws Exception;

    /**
     * @return a Runnable that rethrows runtime exceptions unchanged and checked ones inside a {@link WrappedException}
     */
    static Runnable wrap(CheckedRunnable r) {
        return () -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new WrappedException(e);
            }
        };
    }

    /**
     * @return the checked exception inside the first {@link WrappedException} of t's causal chain, else t
     */
    static Throwable unpack(Throwable t) {
        Set<Throwable> seen = Sets.newIdentityHashSet();
        for (Throwable c = t; c != null && seen.add(c); c = c.getCause()) {
            if (c instanceof WrappedException) {
                return c.getCause();
            }
        }
        return t;
    }

    final class WrappedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        WrappedException(Exception cause) {
            super(cause);
        }
    }
}
