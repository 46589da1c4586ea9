/*
 * Runs PrepRemoteUI as a separate JVM and checks what it leaves in the instance folder. The
 * child's environment is set entirely by the test's map. One test passes all four variables and
 * checks the copied brand file, setup.properties and webserver.json. The other leaves out
 * SESSION_URL and expects a non-zero exit, a message naming the variable and no setup.properties.
 */
package com.jalvelio.agentconsole.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class PrepRemoteUITest {

    @TempDir
    Path dir;

    private Process run(Map<String, String> env) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), PrepRemoteUI.class.getName()).redirectErrorStream(true);
        // Inherited *_DIR and SESSION_URL variables are removed first, so values from the shell
        // running the tests cannot fill in for a variable a test leaves out on purpose.
        pb.environment().keySet().removeIf(k -> k.endsWith("_DIR") || k.equals("SESSION_URL"));
        pb.environment().putAll(env);
        Process p = pb.start();
        // The call returns only after the child has ended, so exitValue and the written files can
        // be checked right away; stderr is merged into stdout, which the failure test reads
        // afterwards.
        p.waitFor();
        return p;
    }

    @Test
    void preparesInstanceFolderFromClientFolder() throws Exception {
        // The file sits under config-updates/brand in the client folder, but the check expects it
        // at brand/ directly inside the instance folder.
        Path client = Files.createDirectories(dir.resolve("client/config-updates/brand"));
        Files.writeString(client.resolve("logo.txt"), "logo");
        Path instance = dir.resolve("instance");

        Process p = run(Map.of("CLIENT_DIR", dir.resolve("client").toString(), "INSTANCE_DIR", instance.toString(),
                "BRAND_DIR", "/opt/brand", "SESSION_URL", "http://127.0.0.1:4711"));

        assertEquals(0, p.exitValue());
        assertEquals("logo", Files.readString(instance.resolve("brand/logo.txt")));
        Properties setup = new Properties();
        setup.load(Files.newBufferedReader(instance.resolve("setup.properties")));
        // config.dir must be the instance folder itself, and brand.dir the BRAND_DIR value passed
        // through unchanged.
        assertEquals(instance.toString(), setup.getProperty("config.dir"));
        assertEquals("/opt/brand", setup.getProperty("brand.dir"));
        // The session URL must come out split into host, port and scheme under address, port and
        // protocol.
        JsonNode address = new ObjectMapper().readTree(instance.resolve("webserver.json").toFile());
        assertEquals("127.0.0.1", address.get("address").asText());
        assertEquals(4711, address.get("port").asInt());
        assertEquals("http", address.get("protocol").asText());
    }

    @Test
    void namesTheMissingVariableAndFails() throws Exception {
        // SESSION_URL is absent from the map, and run strips any inherited one, so it is really
        // unset in the child.
        Process p = run(Map.of("CLIENT_DIR", dir.toString(), "INSTANCE_DIR", dir.toString(), "BRAND_DIR", "b"));

        assertNotEquals(0, p.exitValue());
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out.contains("SESSION_URL is not set"), out);
        assertTrue(Files.notExists(dir.resolve("setup.properties")));
    }
}
