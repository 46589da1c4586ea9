/*
 * Reads and writes the GUI settings as a flat properties file in the program data folder. load
 * never throws: a missing file gives defaults, and any read or parse failure is logged and also
 * gives fresh defaults. save writes the placement, the extended state and, when set, the
 * look-and-feel class. It creates the folder first and leaves any IOException to the caller.
 */
package com.jalvelio.ui.app;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Keeps {@link UiAppSettings} in {@code ui-app.properties} under {@code shared.program.data.dir}. */
@Component
public class UiAppSettingsPersistence {

    private static final Logger LOGGER = LoggerFactory.getLogger(UiAppSettingsPersistence.class);

    private final File file;

    @Autowired
    UiAppSettingsPersistence(UiAppLocations locations) {
        this.file = new File(locations.getProgramDataDir(), "ui-app.properties");
    }

    /** The stored settings, or defaults when there are none (or they cannot be read). */
    public UiAppSettings load() {
        UiAppSettings settings = new UiAppSettings();
        if (!file.isFile()) {
            return settings;
        }
        Properties p = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            p.load(reader);
            // A missing key reads as 0, so a file with no height gives height 0, which
            // UiAppSettings treats as never stored. A value that is not a number throws
            // NumberFormatException, which the catch below handles.
            settings.setPlacement(integer(p, "x"), integer(p, "y"), integer(p, "width"), integer(p, "height"));
            settings.setExtendedState(integer(p, "extendedState"));
            settings.setLookAndFeel(p.getProperty("lookAndFeel"));
            return settings;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("GUI settings not read from {}", file, e);
            // A new object is returned, not the partly filled one, so a failure after setPlacement
            // leaves no half-read values.
            return new UiAppSettings();
        }
    }

    public void save(UiAppSettings settings) throws IOException {
        Properties p = new Properties();
        // getPlacement returns a fresh Rectangle on each call, so each of these four lines reads
        // its own copy.
        p.setProperty("x", String.valueOf(settings.getPlacement().x));
        p.setProperty("y", String.valueOf(settings.getPlacement().y));
        p.setProperty("width", String.valueOf(settings.getPlacement().width));
        p.setProperty("height", String.valueOf(settings.getPlacement().height));
        p.setProperty("extendedState", String.valueOf(settings.getExtendedState()));
        if (settings.getLookAndFeel() != null) {
            p.setProperty("lookAndFeel", settings.getLookAndFeel());
        }
        // createDirectories also succeeds when the folder already exists.
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        // The writer truncates any existing file. Properties.store adds the comment line and a
        // timestamp line above the keys.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            p.store(writer, "Agent console window settings");
        }
    }

    private static int integer(Properties p, String key) {
        return Integer.parseInt(p.getProperty(key, "0").trim());
    }
}
