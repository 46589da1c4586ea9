/*
 * Mutable exclusion settings: file and folder pattern lists, each with an on/off flag, plus an
 * optional cutoff Instant with its own flag. Each setter passes the old and new value through
 * modify(), which keeps a sticky flag of whether any value changed by equals. A caller can
 * therefore edit field by field and ask once whether anything needs saving. The constructor, which
 * Jackson uses, leaves that flag false, so a new instance starts unmodified.
 */
package com.jalvelio.dto.exclusions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

// Edited in place by the options page; isModified() tells whether a setter changed a value.
public class UserExclusionsTransferModel {

    private boolean fileExclusionsEnabled;
    private List<String> fileExclusions;
    private boolean folderExclusionsEnabled;
    private List<String> folderExclusions;
    private boolean fileExclusionsBeforeDateEnabled;
    @Nullable
    private Instant excludeFilesBeforeDate;
    /**
     * Only ever goes from false to true, and nothing resets it, so an edit that is later undone
     * still counts as a modification.
     */
    private boolean modified;

    @JsonCreator
    public UserExclusionsTransferModel(@JsonProperty("fileExclusionsEnabled") boolean fileExclusionsEnabled,
            @JsonProperty("fileExclusions") List<String> fileExclusions,
            @JsonProperty("folderExclusionsEnabled") boolean folderExclusionsEnabled,
            @JsonProperty("folderExclusions") List<String> folderExclusions,
            @JsonProperty("fileExclusionsBeforeDateEnabled") boolean fileExclusionsBeforeDateEnabled,
            @JsonProperty("excludeFilesBeforeDate") Optional<Instant> excludeFilesBeforeDate) {
        this.fileExclusionsEnabled = fileExclusionsEnabled;
        // Null becomes an immutable empty list, and a non-null list is kept as passed, not copied,
        // so changes made through that reference show here and are not seen by isModified().
        this.fileExclusions = fileExclusions == null ? ImmutableList.of() : fileExclusions;
        this.folderExclusionsEnabled = folderExclusionsEnabled;
        this.folderExclusions = folderExclusions == null ? ImmutableList.of() : folderExclusions;
        this.fileExclusionsBeforeDateEnabled = fileExclusionsBeforeDateEnabled;
        // Takes an Optional, so a missing property (null) and an empty Optional both end up as a
        // null field.
        this.excludeFilesBeforeDate = excludeFilesBeforeDate == null ? null : excludeFilesBeforeDate.orElse(null);
    }

    /**
     * Compares with Objects.equals, so null to null is no change and lists count as changed only
     * when their contents differ; for example, setFileExclusions(List.of("*.tmp")) over an equal
     * list leaves modified false. Returns value so each setter can assign and record in one
     * expression.
     */
    private <T> T modify(T oldValue, T value) {
        modified |= !Objects.equals(oldValue, value);
        return value;
    }

    public boolean isFileExclusionsEnabled() {
        return fileExclusionsEnabled;
    }

    public void setFileExclusionsEnabled(boolean fileExclusionsEnabled) {
        this.fileExclusionsEnabled = modify(this.fileExclusionsEnabled, fileExclusionsEnabled);
    }

    public List<String> getFileExclusions() {
        return fileExclusions;
    }

    /**
     * Stores the given list itself; setting back the same list object after editing its contents
     * compares it with itself and records no change.
     */
    public void setFileExclusions(List<String> fileExclusions) {
        this.fileExclusions = modify(this.fileExclusions, fileExclusions);
    }

    public boolean isFolderExclusionsEnabled() {
        return folderExclusionsEnabled;
    }

    public void setFolderExclusionsEnabled(boolean folderExclusionsEnabled) {
        this.folderExclusionsEnabled = modify(this.folderExclusionsEnabled, folderExclusionsEnabled);
    }

    public List<String> getFolderExclusions() {
        return folderExclusions;
    }

    public void setFolderExclusions(List<String> folderExclusions) {
        this.folderExclusions = modify(this.folderExclusions, folderExclusions);
    }

    public boolean isFileExclusionsBeforeDateEnabled() {
        return fileExclusionsBeforeDateEnabled;
    }

    public void setFileExclusionsBeforeDateEnabled(boolean fileExclusionsBeforeDateEnabled) {
        this.fileExclusionsBeforeDateEnabled =
                modify(this.fileExclusionsBeforeDateEnabled, fileExclusionsBeforeDateEnabled);
    }

    public Optional<Instant> getExcludeFilesBeforeDate() {
        return Optional.ofNullable(excludeFilesBeforeDate);
    }

    /**
     * Null clears the date, and clearing a date that is already empty is not a change.
     */
    public void setExcludeFilesBeforeDate(@Nullable Instant excludeFilesBeforeDate) {
        this.excludeFilesBeforeDate = modify(this.excludeFilesBeforeDate, excludeFilesBeforeDate);
    }

    @JsonIgnore
    public boolean isModified() {
        return modified;
    }
}
