package com.jalvelio.dto.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

// Body of POST /account/password and POST /account/key: the current value and the new one.
public class ChangeSecretRequest {

    private final String oldValue;
    private final String newValue;

    @JsonCreator
    public ChangeSecretRequest(@JsonProperty("oldValue") String oldValue,
            @JsonProperty("newValue") String newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }
}
