/*
 * Email attachment settings: an on/off flag plus the attachment kinds (AttachmentType) to include.
 */
package com.jalvelio.dto.email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AttachmentModel {

    private final boolean enabled;
    private final List<AttachmentType> files;

    @JsonCreator
    public AttachmentModel(@JsonProperty("enabled") boolean enabled,
            @JsonProperty("files") List<AttachmentType> files) {
        this.enabled = enabled;
        // A missing files property gives an empty list, and any other list is copied into an
        // immutable one, so later changes to the caller's list don't reach this model.
        this.files = files == null ? ImmutableList.of() : ImmutableList.copyOf(files);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<AttachmentType> getFiles() {
        return files;
    }
}
