/*
 * Works out the base URI once, at construction; the GUI's REST models append paths such as
 * /account or /proxy to it. A file that cannot be read or used stops the start with
 * StartupFailedException.
 */
package com.jalvelio.ui.rest;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.shared.web.WebServerAddress;
import com.jalvelio.ui.StartupFailedException;
import com.jalvelio.ui.app.UiAppLocations;

import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The agent's REST base URI, {@code <protocol>://<host>[:<port>]}, from {@code webserver.json} in the config folder. */
@Component
public class RestEndPoint {

    private final String baseUri;

    @Autowired
    public RestEndPoint(UiAppLocations locations) {
        File file = new File(locations.getConfigDir(), "webserver.json");
        try {
            WebServerAddress address = new ObjectMapperFactory().createMapper().readValue(file, WebServerAddress.class);
            String host = address.getAddress().getHostAddress();
            if (address.getAddress() instanceof Inet6Address) {
                // IPv6 addresses need brackets in a URI, so the colons of the address are not read
                // as the start of a port.
                host = "[" + host + "]";
            }
            this.baseUri = address.getProtocol() + "://" + host + (address.getPort() < 0 ? "" : ":" + address.getPort());
        } catch (IOException | RuntimeException e) {
            throw new StartupFailedException("ui.startup.failed.agent.address", e);
        }
    }

    public String getBaseUri() {
        return baseUri;
    }
}
