/*
 * Looks up UI strings by key and formats them with MessageFormat arguments. A missing bundle is
 * replaced at construction by an empty one. Lookups on it then take the same fallback path as
 * unknown keys.
 */
package com.jalvelio.common;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link StringResource} backed by the classpath bundle {@code com/jalvelio/common/strings.properties}.
 * The constructor never throws: without the bundle every key comes back unchanged.
 */
public class PropertiesStringResource implements StringResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesStringResource.class);
    private static final String BUNDLE = "com.jalvelio.common.strings";

    private final ResourceBundle bundle;

    public PropertiesStringResource() {
        ResourceBundle b;
        try {
            b = ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException e) {
            LOGGER.error("String bundle {} not found", BUNDLE, e);
            // An empty list bundle keeps the field non-null, so getString needs no null check and
            // simply finds no keys.
            b = new ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
        }
        this.bundle = b;
    }

    @Override
    public String getString(String key) {
        if (key != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        LOGGER.warn("Missing string resource: {}", key);
        // Returning the key keeps some text visible in the UI instead of failing.
        return key;
    }

    @Override
    public String format(String key, Object... args) {
        // When a key is missing, the key itself becomes the pattern, so a key without placeholders
        // comes back unchanged. For example, the pattern "{0} files" with 3 gives "3 files".
        // MessageFormat treats single quotes in a pattern as quoting.
        return MessageFormat.format(getString(key), args);
    }
}
