/*
 * Turns a jar path into an ApplicationInfo holding a name and a version. Each is filled from the
 * manifest when present, otherwise from a localized string. An unreadable jar gives defaults
 * instead of an exception.
 */
package com.jalvelio.common.app;

import com.jalvelio.common.StringResource;
import com.jalvelio.shared.app.ApplicationInfo;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the application name and version from a jar's manifest (Implementation-Title/Version).
 * A missing jar or entry falls back to {@code gui.application.name} and {@code gui.application.version.unknown}.
 */
public class ApplicationInfoParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInfoParser.class);

    private final StringResource strRes;

    public ApplicationInfoParser(StringResource strRes) {
        this.strRes = strRes;
    }

    public ApplicationInfo parse(String jarPath) {
        String name = null;
        String version = null;
        // Try-with-resources closes the jar even when reading the manifest fails.
        try (JarFile jar = new JarFile(jarPath)) {
            Manifest manifest = jar.getManifest();
            // A jar without a manifest leaves both values null, so both defaults are used.
            if (manifest != null) {
                Attributes attributes = manifest.getMainAttributes();
                name = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            }
        } catch (IOException e) {
            // A missing or unreadable jar is only warned about, with the exception's text and no
            // stack trace. Both values stay null and fall back below.
            LOGGER.warn("Cannot read the manifest of {}: {}", jarPath, e.toString());
        }
        // Each field falls back on its own. A manifest with a title but no version gives that
        // title together with the unknown-version string.
        return new ApplicationInfo(name != null ? name : strRes.getString("gui.application.name"),
                                   version != null ? version : strRes.getString("gui.application.version.unknown"));
    }
}
