package com.jalvelio.common;

/**
 * Builds tree paths from file paths; names compare case-sensitively when {@code caseSensitive} is set.
 */
public class TreePathFactory {

    private final boolean caseSensitive;

    public TreePathFactory(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
