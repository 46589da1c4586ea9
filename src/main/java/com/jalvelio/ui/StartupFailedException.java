package com.jalvelio.ui;

/** Startup failure whose user message is the string resource {@link #getKey()}. */
public class StartupFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String key;

    public StartupFailedException(String key, Throwable cause) {
        super(key + ": " + cause.getMessage(), cause);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
