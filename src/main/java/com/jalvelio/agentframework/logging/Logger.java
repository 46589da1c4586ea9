package com.jalvelio.agentframework.logging;

/**
 * Task logger: {@code prlog*} print to the user-visible progress log, {@code log*} write to the user log.
 */
public interface Logger {

    void prlog(String msg);

    void prlogErr(String msg);

    void prlogWarn(String msg);

    void logError(String msg);

    void logWarning(String msg);

    void logInfo(String msg);
}
