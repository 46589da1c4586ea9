/*
 * Username/password pair carried in JSON, built by Jackson through the annotated two-argument
 * constructor.
 */
package com.jalvelio.dto.credentials;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

// A null password means "keep the stored password".
public class CredentialsModel {

    private final String username;
    @Nullable
    private final String password;

    @JsonCreator
    public CredentialsModel(@JsonProperty("username") String username,
            @JsonProperty("password") @Nullable String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Builds a username-only instance with a null password, which per the class comment leaves the
     * stored password as it is.
     */
    public CredentialsModel(String username) {
        this(username, null);
    }

    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
