package com.jalvelio.agentframework.util;

import com.jalvelio.util.invoke.itql.IterableI;
import com.jalvelio.util.invoke.itql.Itq;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Legacy GUI resources from {@code com/jalvelio/agentframework/util/gui.properties}.
 */
public final class Shortcuts {

    private static final Logger LOGGER = LoggerFactory.getLogger(Shortcuts.class);
    private static final ResourceBundle GUI = load("com.jalvelio.agentframework.util.gui");

    private Shortcuts() {
    }

    private static ResourceBundle load(String baseName) {
        try {
            return ResourceBundle.getBundle(baseName);
        } catch (MissingResourceException e) {
            LOGGER.error("GUI bundle {} not found", baseName, e);
            return null;
        }
    }

    private static String lookup(String key) {
        return GUI != null && key != null && GUI.containsKey(key) ? GUI.getString(key) : null;
    }

    /**
     * The string for key, formatted with {@link MessageFormat} when there are args; without args the raw value.
     * An unknown key is taken as the text itself (callers also pass already translated text).
     */
    public static String $S(String key, Object... args) {
        String value = lookup(key);
        if (value == null) {
            value = key;
        }
        return args == null || args.length == 0 || value == null ? value : MessageFormat.format(value, args);
    }

    /** The colour for key (e.g. {@code #5555CC}), or the default when missing or invalid. */
    public static Color $Clr(String key, Color defaultValue) {
        String value = lookup(key);
        try {
            return value == null ? defaultValue : Color.decode(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int $int(String key, int defaultValue) {
        String value = lookup(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float $float(String key, float defaultValue) {
        String value = lookup(key);
        try {
            return value == null ? defaultValue : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Wraps the iterator into a single-pass query, as {@link Itq#from(Iterator)}. */
    public static <T> IterableI<T> $$(Iterator<T> it) {
        return Itq.from(it);
    }
}
