/*
 * Wraps a Java resource bundle so that lookups never throw. A missing bundle is logged once when
 * the object is built. From then on every key comes back as itself with a warning, the same as an
 * unknown key.
 */
package com.jalvelio.agentframework.locale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A properties bundle of legacy messages; an unknown key (or a missing bundle) gives the key itself.
 */
public class MessageBundle {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBundle.class);

    private final ResourceBundle bundle;

    MessageBundle(String baseName, Locale locale) {
        // Left null when the bundle can't be found; getString checks for this on every call.
        ResourceBundle b = null;
        try {
            b = ResourceBundle.getBundle(baseName, locale);
        } catch (MissingResourceException e) {
            LOGGER.error("Message bundle {} not found", baseName, e);
        }
        this.bundle = b;
    }

    public String getString(String key) {
        if (bundle != null && key != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        LOGGER.warn("Missing message: {}", key);
        return key;
    }
}
