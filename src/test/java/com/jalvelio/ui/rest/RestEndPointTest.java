/*
 * Builds a RestEndPoint from a setup.properties whose config.dir names a folder holding
 * webserver.json, and checks the base URI it makes from that file's protocol, address and port.
 */
package com.jalvelio.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.ui.app.UiAppLocations;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestEndPointTest {

    @TempDir
    Path dir;

    private RestEndPoint endPointFor(String webServerJson) throws Exception {
        // webserver.json goes into dir/config, the folder that setup.properties names through
        // config.dir.
        Path config = Files.createDirectories(dir.resolve("config"));
        Files.write(config.resolve("webserver.json"), webServerJson.getBytes("UTF-8"));
        File setup = dir.resolve("setup.properties").toFile();
        Files.write(setup.toPath(), "config.dir=config\nshared.program.data.dir=data\n".getBytes("UTF-8"));
        // Only the locations object is passed in; the endpoint reads webserver.json through it.
        return new RestEndPoint(new UiAppLocations(setup));
    }

    @Test
    void baseUriIsProtocolHostAndPort() throws Exception {
        RestEndPoint endPoint = endPointFor("{\"address\":\"127.0.0.1\",\"port\":41234,\"protocol\":\"http\"}");
        assertEquals("http://127.0.0.1:41234", endPoint.getBaseUri());
    }

    @Test
    void noExplicitPortLeavesThePortOut() throws Exception {
        RestEndPoint endPoint = endPointFor("{\"address\":\"127.0.0.1\",\"port\":-1,\"protocol\":\"https\"}");
        assertEquals("https://127.0.0.1", endPoint.getBaseUri());
    }
}
