/*
 * Immutable address where the agent's web server listens, with its port and protocol; Jackson
 * builds it from the same three properties it writes.
 */
package com.jalvelio.shared.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.InetAddress;

// Where the agent listens; stored as webserver.json: {"address":"127.0.0.1","port":8080,"protocol":"http"}.
public class WebServerAddress {

    private final InetAddress address;
    private final int port;
    private final String protocol;

    @JsonCreator
    public WebServerAddress(@JsonProperty("address") InetAddress address, @JsonProperty("port") int port,
            @JsonProperty("protocol") String protocol) {
        this.address = address;
        this.port = port;
        this.protocol = protocol;
    }

    /**
     * Left out of JSON; the "address" property is written by hostAddress instead.
     */
    @JsonIgnore
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Writes the address in its numeric text form, which the constructor's InetAddress parameter
     * reads back; a null address makes serialization throw.
     */
    @JsonProperty("address")
    private String hostAddress() {
        return address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }
}
