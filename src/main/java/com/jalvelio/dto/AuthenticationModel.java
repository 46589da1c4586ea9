/*
 * Binds a JSON object holding optional credentials and a decryption-error flag into an immutable
 * value.
 */
package com.jalvelio.dto;

import com.jalvelio.dto.credentials.CredentialsModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

public class AuthenticationModel {

    @Nullable
    private final CredentialsModel credentials;
    private final boolean decryptionError;

    /**
     * A missing decryptionError property binds to false, because the parameter is a primitive.
     */
    @JsonCreator
    public AuthenticationModel(@JsonProperty("credentials") @Nullable CredentialsModel credentials,
            @JsonProperty("decryptionError") boolean decryptionError) {
        this.credentials = credentials;
        this.decryptionError = decryptionError;
    }

    /**
     * Credentials may be absent or null in the JSON, so callers get an Optional rather than null.
     */
    public Optional<CredentialsModel> getCredentials() {
        return Optional.ofNullable(credentials);
    }

    public boolean isDecryptionError() {
        return decryptionError;
    }
}
