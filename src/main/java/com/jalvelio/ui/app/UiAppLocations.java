/*
 * Loads setup.properties once, in the constructor, and resolves two folders from it: config.dir
 * and shared.program.data.dir. An unreadable file, or a missing or blank key, stops startup with a
 * StartupFailedException carrying the same message key. Values are trimmed, and a relative value
 * is resolved against the folder that holds the properties file; for example, "data" next to
 * /opt/app/setup.properties becomes /opt/app/data.
 */
package com.jalvelio.ui.app;

import com.jalvelio.ui.StartupFailedException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The folders named in {@code setup.properties} (written by PrepRemoteUI); relative paths are taken from the
 * folder of that file.
 */
public class UiAppLocations {

    private static final String SETUP_FAILED = "ui.startup.failed.setup";

    private final File configDir;
    private final File programDataDir;

    /** Reads {@code setup.properties} in the working directory. */
    public UiAppLocations() {
        this(new File("setup.properties"));
    }

    public UiAppLocations(File setupProperties) {
        Properties properties = new Properties();
        // Reading through a UTF-8 Reader avoids the ISO-8859-1 decoding that Properties applies
        // when it loads from an InputStream.
        try (Reader reader = Files.newBufferedReader(setupProperties.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new StartupFailedException(SETUP_FAILED, e);
        }
        // getAbsoluteFile comes first so that there is a parent folder even when the path was a
        // bare name such as setup.properties.
        File base = setupProperties.getAbsoluteFile().getParentFile();
        this.configDir = folder(base, properties, "config.dir");
        this.programDataDir = folder(base, properties, "shared.program.data.dir");
    }

    private static File folder(File base, Properties properties, String key) {
        String value = properties.getProperty(key);
        // A value made only of spaces counts as not set.
        if (value == null || value.trim().isEmpty()) {
            throw new StartupFailedException(SETUP_FAILED, new IllegalStateException(key + " is not set in setup.properties"));
        }
        File folder = new File(value.trim());
        return folder.isAbsolute() ? folder : new File(base, value.trim());
    }

    /** Holds webserver.json. */
    public File getConfigDir() {
        return configDir;
    }

    /** Where local GUI preferences are kept. */
    public File getProgramDataDir() {
        return programDataDir;
    }
}
