package com.jalvelio.agentframework.logging;

import org.slf4j.LoggerFactory;

/**
 * Writes the {@code log*} messages to the {@link UserLog}, or to slf4j when there is none;
 * subclasses print the {@code prlog*} messages.
 */
public abstract class AbstractFileLogger implements Logger {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger("UserLog");

    private final UserLog userLog;

    protected AbstractFileLogger(UserLog userLog) {
        this.userLog = userLog;
    }

    @Override
    public void logError(String msg) {
        if (userLog != null) {
            userLog.append("ERROR", msg);
        } else {
            LOGGER.error(msg);
        }
    }

    @Override
    public void logWarning(String msg) {
        if (userLog != null) {
            userLog.append("WARN", msg);
        } else {
            LOGGER.warn(msg);
        }
    }

    @Override
    public void logInfo(String msg) {
        if (userLog != null) {
            userLog.append("INFO", msg);
        } else {
            LOGGER.info(msg);
        }
    }
}
