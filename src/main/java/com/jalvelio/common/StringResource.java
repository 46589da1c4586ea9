package com.jalvelio.common;

/**
 * UI strings by dotted key, e.g. {@code ui.cancel}.
 */
public interface StringResource {

    /** @return the raw value (patterns left unformatted), or the key itself if unknown */
    String getString(String key);

    /** @return the value formatted with {@link java.text.MessageFormat} */
    String format(String key, Object... args);
}
