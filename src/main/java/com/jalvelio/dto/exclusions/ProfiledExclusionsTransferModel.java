/*
 * Read-only profiled exclusion settings: an on/off flag with a list of exclusion patterns, and an
 * on/off flag with an optional Instant for excluding files before it. Jackson builds it through
 * the annotated constructor and callers read it through getters.
 */
package com.jalvelio.dto.exclusions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

public class ProfiledExclusionsTransferModel {

    private final boolean exclusionsEnabled;
    private final List<String> exclusions;
    private final boolean fileExclusionsBeforeDateEnabled;
    @Nullable
    private final Instant excludeFilesBeforeDate;

    @JsonCreator
    public ProfiledExclusionsTransferModel(@JsonProperty("exclusionsEnabled") boolean exclusionsEnabled,
            @JsonProperty("exclusions") List<String> exclusions,
            @JsonProperty("fileExclusionsBeforeDateEnabled") boolean fileExclusionsBeforeDateEnabled,
            @JsonProperty("excludeFilesBeforeDate") @Nullable Instant excludeFilesBeforeDate) {
        this.exclusionsEnabled = exclusionsEnabled;
        // A null list becomes empty and any other list becomes an immutable copy, detached from
        // the input.
        this.exclusions = exclusions == null ? ImmutableList.of() : ImmutableList.copyOf(exclusions);
        this.fileExclusionsBeforeDateEnabled = fileExclusionsBeforeDateEnabled;
        // The date and its flag are independent: the flag can be true while no date is set, so
        // callers must check both.
        this.excludeFilesBeforeDate = excludeFilesBeforeDate;
    }

    public boolean isExclusionsEnabled() {
        return exclusionsEnabled;
    }

    public List<String> getExclusions() {
        return exclusions;
    }

    public boolean isFileExclusionsBeforeDateEnabled() {
        return fileExclusionsBeforeDateEnabled;
    }

    /**
     * Wraps the nullable field, so an unset date comes out as Optional.empty().
     */
    public Optional<Instant> getExcludeFilesBeforeDate() {
        return Optional.ofNullable(excludeFilesBeforeDate);
    }
}
