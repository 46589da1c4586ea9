/*
 * Immutable value that Jackson builds through the annotated constructor from the driveLetters,
 * criticalDriveLetters and installed properties.
 */
package com.jalvelio.wib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

// Drive letters look like "C:"; the critical ones are the system volumes.
public class WindowsImageBackupResult {

    private final List<String> driveLetters;
    private final List<String> criticalDriveLetters;
    private final boolean installed;

    @JsonCreator
    public WindowsImageBackupResult(@JsonProperty("driveLetters") List<String> driveLetters,
            @JsonProperty("criticalDriveLetters") List<String> criticalDriveLetters,
            @JsonProperty("installed") boolean installed) {
        // A null or absent list becomes empty, so the getters never return null; lists passed in
        // are copied, so later changes to them don't show here, and copyOf throws on a null
        // element.
        this.driveLetters = driveLetters == null ? ImmutableList.of() : ImmutableList.copyOf(driveLetters);
        this.criticalDriveLetters =
                criticalDriveLetters == null ? ImmutableList.of() : ImmutableList.copyOf(criticalDriveLetters);
        this.installed = installed;
    }

    public List<String> getDriveLetters() {
        // The list returned is unmodifiable.
        return driveLetters;
    }

    public List<String> getCriticalDriveLetters() {
        return criticalDriveLetters;
    }

    public boolean isInstalled() {
        return installed;
    }
}
