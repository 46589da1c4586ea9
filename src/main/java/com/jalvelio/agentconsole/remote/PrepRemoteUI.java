/*
 * Prepares an instance directory for a remote UI from four required environment variables. One run
 * reads the variables into fields with their backslashes doubled, then recursively copies
 * CLIENT_DIR/config-updates into INSTANCE_DIR. It then writes setup.properties and webserver.json
 * there. Each later step reads the fields set by the first, so the order in prepareRemoteUI must
 * be kept. Failures surface as GUIPreparationException, and main prints any exception and exits
 * with status -1.
 */
package com.jalvelio.agentconsole.remote;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.shared.web.WebServerAddress;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Optional;

public class PrepRemoteUI {

    /**
     * The process environment is read once when the object is built, and all four variables are
     * looked up in it.
     */
    private final Map<String, String> environment = System.getenv();
    private final ObjectMapper objectMapper = new ObjectMapperFactory().createMapper();

    private static final String CLIENT_DIR = "CLIENT_DIR";
    private static final String INSTANCE_DIR = "INSTANCE_DIR";
    private static final String BRAND_DIR = "BRAND_DIR";
    private static final String SESSION_URL = "SESSION_URL";

    /**
     * These are set by checkEnvironmentPrerequisites and stay null until it runs, which is why it
     * must come first.
     */
    private String clientDir;
    private String instanceDir;
    private String brandDir;
    private String sessionUrl;

    /**
     * Main entrypoint
     */
    public static void main(String[] args) {
        try {
            new PrepRemoteUI().prepareRemoteUI();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Every exception ends here, whether a preparation failure or an unexpected runtime
            // error, so the stack trace is printed before the nonzero exit.
            Runtime.getRuntime().exit(-1);
        }
    }

    /**
     * Only main creates an instance.
     */
    private PrepRemoteUI() {

    }

    /**
     * Each step throws on failure, so no later file is written once an earlier step fails.
     */
    private void prepareRemoteUI() throws GUIPreparationException {
        System.out.println("Checking environment variables");
        checkEnvironmentPrerequisites();

        System.out.println("Copy configuration files from " + clientDir + "/config-updates to " + instanceDir);
        copyConfigUpdates();

        System.out.println("Create setup.properties in " + instanceDir);
        createSetupProperties();

        System.out.println("Create webserver.json in " + instanceDir);
        createWebServerJson();

        System.out.println("Done with preparation");
    }

    private void checkEnvironmentPrerequisites() throws GUIPreparationException {
        // The regex matches one backslash and the replacement emits two, so C:\app becomes
        // C:\\app, and a value without backslashes is unchanged.
        this.clientDir = extractEnvironmentVariable(CLIENT_DIR)
                // the next line is to make sure Windows back slashes do not
                // mess final output by replacing them with double back slashes
                .replaceAll("\\\\", "\\\\\\\\");
        this.instanceDir = extractEnvironmentVariable(INSTANCE_DIR)
                // the next line is to make sure Windows back slashes do not
                // mess final output by replacing them with double back slashes
                .replaceAll("\\\\", "\\\\\\\\");
        this.brandDir = extractEnvironmentVariable(BRAND_DIR)
                // the next line is to make sure Windows back slashes do not
                // mess final output by replacing them with double back slashes
                .replaceAll("\\\\", "\\\\\\\\");
        // The URL gets the same escaping, and a normal URL has no backslashes, so it passes
        // through unchanged.
        this.sessionUrl = extractEnvironmentVariable(SESSION_URL)
                .replaceAll("\\\\", "\\\\\\\\");
    }

    @SuppressWarnings("java:S3655")
    private String extractEnvironmentVariable(String key) throws GUIPreparationException {
        // Only an unset variable fails here, with its name in the message; an empty value is
        // accepted.
        return Optional.ofNullable(environment.get(key))
                .orElseThrow(() -> new GUIPreparationException(key + " is not set in the environment"));
    }

    private void copyConfigUpdates() throws GUIPreparationException {

        // The client directory must already exist; unlike the instance directory it is never
        // created.
        if (!Files.exists(Paths.get(clientDir))) {
            throw new GUIPreparationException(clientDir + " path does not exist.");
        }

        File instanceDirectory = new File(instanceDir);
        // This creates the instance directory together with any missing parent directories.
        if (!instanceDirectory.exists() && !instanceDirectory.mkdirs()) {
            throw new GUIPreparationException("Unable to create instance directory at " + instanceDir);
        }

        try {
            // Every exception from doCopy, even a GUIPreparationException, is wrapped again with
            // the instance directory in the message.
            doCopy(new File(clientDir, "config-updates"), new File(instanceDir));
        } catch (Exception ex) {
            throw new GUIPreparationException("Error copying config updates to " + instanceDir, ex);
        }
    }

    /**
     * Mirrors source into destination recursively: a directory creates its counterpart and
     * recurses for each entry, and anything else is copied as a file. Destination files with no
     * match in source are left in place.
     */
    private void doCopy(File source, File destination) throws Exception {
        if (source.isDirectory()) {

            if (!destination.exists() && !destination.mkdirs()) {
                throw new GUIPreparationException("Unable to create destination directory: " + destination.getAbsolutePath());
            }

            String[] filesInSource = source.list();
            // list returns null when the directory cannot be read, and that directory is then
            // skipped without error.
            if (filesInSource != null) {
                for (String sourceFile : filesInSource) {
                    File srcFile = new File(source, sourceFile);
                    File dstFile = new File(destination, sourceFile);
                    doCopy(srcFile, dstFile);
                }
            }
        } else {
            // Existing targets are overwritten and attributes kept; if config-updates itself is
            // missing, this copy throws and the caller reports it.
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private void createSetupProperties() throws GUIPreparationException {
        // Any existing setup.properties is truncated and rewritten, and closing the writer flushes
        // it.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(instanceDir, "setup.properties"))) {
            // Three of the four keys point at the instance directory, only brand.dir differs, and
            // all values are the escaped strings.
            writer.write("config.dir=" + instanceDir); writer.newLine();
            writer.write("shared.program.data.dir=" + instanceDir); writer.newLine();
            writer.write("brand.dir=" + brandDir); writer.newLine();
            writer.write("log.dir=" + instanceDir); writer.newLine();

        } catch (IOException e) {
            throw new GUIPreparationException(e.getMessage(), e);
        }
    }

    private void createWebServerJson() throws GUIPreparationException {
        try {
            final URL targetUrl = new URL(sessionUrl);
            // getByName resolves the host name, so an unknown host fails here before
            // webserver.json is created.
            final WebServerAddress webServerAddress = new WebServerAddress(InetAddress.getByName(targetUrl.getHost()), targetUrl.getPort(), targetUrl.getProtocol());
            try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(instanceDir, "webserver.json"))) {
                // The mapper from ObjectMapperFactory serializes the address to JSON, so the
                // file's field layout follows WebServerAddress.
                writer.write(objectMapper.writeValueAsString(webServerAddress));
            }
        } catch (IOException e) {
            // A malformed URL, an unresolvable host, a write error and a JSON serialization error
            // all arrive here, since each is an IOException.
            throw new GUIPreparationException(e.getMessage(), e);
        }
    }
}
