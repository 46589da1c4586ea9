/*
 * Immutable settings for local copies: an on/off flag, a target path that may be a network path,
 * optional credentials with their own enable flag, and a number of copies to keep. Jackson creates
 * it through the annotated constructor. To change one, code seeds a Builder from an existing
 * instance, overrides some fields and calls build(), which returns a new instance and leaves the
 * original as it was. Because the Builder copies every field, the values not overridden carry
 * over.
 */
package com.jalvelio.dto.localcopy;

import com.jalvelio.dto.credentials.CredentialsModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

public class LocalCopyTransferModel {

    private final boolean enabled;
    private final boolean networkPath;
    private final String path;
    /**
     * Null when none are given, and getCredentials() wraps it in an Optional. The
     * credentialsEnabled flag is separate, so credentials can be present while disabled, or the
     * flag can be set with none stored.
     */
    @Nullable
    private final CredentialsModel credentials;
    private final boolean credentialsEnabled;
    /**
     * Taken as given; neither the constructor nor the builder checks its range.
     */
    private final int copiesToKeep;

    @JsonCreator
    public LocalCopyTransferModel(@JsonProperty("enabled") boolean enabled,
            @JsonProperty("networkPath") boolean networkPath,
            @JsonProperty("path") String path,
            @JsonProperty("credentials") @Nullable CredentialsModel credentials,
            @JsonProperty("credentialsEnabled") boolean credentialsEnabled,
            @JsonProperty("copiesToKeep") int copiesToKeep) {
        this.enabled = enabled;
        this.networkPath = networkPath;
        this.path = path;
        this.credentials = credentials;
        this.credentialsEnabled = credentialsEnabled;
        this.copiesToKeep = copiesToKeep;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNetworkPath() {
        return networkPath;
    }

    public String getPath() {
        return path;
    }

    public Optional<CredentialsModel> getCredentials() {
        return Optional.ofNullable(credentials);
    }

    public boolean isCredentialsEnabled() {
        return credentialsEnabled;
    }

    public int getCopiesToKeep() {
        return copiesToKeep;
    }

    public static class Builder {

        private boolean enabled;
        private boolean networkPath;
        private String path;
        private CredentialsModel credentials;
        private boolean credentialsEnabled;
        private int copiesToKeep;

        /**
         * The builder's only constructor needs an existing model, so builders always start from
         * current values; for example, new Builder(current).path(p).build() changes only the path.
         */
        public Builder(LocalCopyTransferModel model) {
            this.enabled = model.enabled;
            this.networkPath = model.networkPath;
            this.path = model.path;
            // The CredentialsModel reference is shared, not copied; its fields are final, so
            // neither model can change it for the other.
            this.credentials = model.credentials;
            this.credentialsEnabled = model.credentialsEnabled;
            this.copiesToKeep = model.copiesToKeep;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder networkPath(boolean networkPath) {
            this.networkPath = networkPath;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Passing null removes the credentials but leaves credentialsEnabled as it was.
         */
        public Builder credentials(@Nullable CredentialsModel credentials) {
            this.credentials = credentials;
            return this;
        }

        public Builder credentialsEnabled(boolean credentialsEnabled) {
            this.credentialsEnabled = credentialsEnabled;
            return this;
        }

        public Builder copiesToKeep(int copiesToKeep) {
            this.copiesToKeep = copiesToKeep;
            return this;
        }

        public LocalCopyTransferModel build() {
            return new LocalCopyTransferModel(enabled, networkPath, path, credentials, credentialsEnabled,
                    copiesToKeep);
        }
    }
}
