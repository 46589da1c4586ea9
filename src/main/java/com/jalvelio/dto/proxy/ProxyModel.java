/*
 * Immutable JSON holder for proxy settings, built by Jackson through the annotated constructor and
 * read through plain getters.
 */
package com.jalvelio.dto.proxy;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

// Proxy settings on the wire (ConnectAccountRequest.proxy); username/password are null without proxy authentication.
public class ProxyModel {

    private final boolean enabled;
    private final String host;
    /**
     * A primitive, so it always holds a number, and there is no range check here.
     */
    private final int port;
    @Nullable
    private final String username;
    @Nullable
    private final String password;

    @JsonCreator
    public ProxyModel(@JsonProperty("enabled") boolean enabled, @JsonProperty("host") String host,
            @JsonProperty("port") int port, @JsonProperty("username") @Nullable String username,
            @JsonProperty("password") @Nullable String password) {
        // Values are stored as received: a false enabled flag does not clear the host, port or
        // credentials, so a disabled proxy can still carry them.
        this.enabled = enabled;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
