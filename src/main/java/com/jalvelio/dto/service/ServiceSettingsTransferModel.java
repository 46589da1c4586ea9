package com.jalvelio.dto.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

// The service's log-on account and heap size (MB); a null account field means "unchanged" and is left out of the JSON.
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceSettingsTransferModel {

    @Nullable
    private final String username;
    @Nullable
    private final String password;
    private final int memory;

    @JsonCreator
    public ServiceSettingsTransferModel(@JsonProperty("username") @Nullable String username,
            @JsonProperty("password") @Nullable String password, @JsonProperty("memory") int memory) {
        this.username = username;
        this.password = password;
        this.memory = memory;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public int getMemory() {
        return memory;
    }
}
