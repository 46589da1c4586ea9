/*
 * Holds one on/off flag for the FSR feature as JSON, created by Jackson through the annotated
 * constructor.
 */
package com.jalvelio.dto.fsr;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FsrTransferModel {

    private final boolean enabled;

    @JsonCreator
    public FsrTransferModel(@JsonProperty("enabled") boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
