/*
 * Drops file permission events whose path contains any configured substring and passes every other
 * event. An empty list suppresses nothing.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.io.FilePermission;
import java.util.List;
import java.util.function.Predicate;

class FilePathPermissionEventSuppressionPredicate implements Predicate<PermissionEvent<?>> {

    private final List<String> suppressPathsContaining;

    FilePathPermissionEventSuppressionPredicate(List<String> suppressPathsContaining) {
        this.suppressPathsContaining = suppressPathsContaining;
    }

    @Override
    public boolean test(PermissionEvent<?> event) {
        if (event.getPermission() instanceof FilePermission) {
            String path = event.getPermission().getName();
            // Uses plain substring matching; for example, with "fonts" in the list, the path
            // "/usr/share/fonts/a.ttf" yields false.
            return suppressPathsContaining.stream().noneMatch(path::contains);
        }
        return true;
    }
}
