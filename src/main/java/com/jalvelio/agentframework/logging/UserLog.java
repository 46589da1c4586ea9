package com.jalvelio.agentframework.logging;

/**
 * The user-facing log file sink.
 */
public interface UserLog {

    void append(String level, String msg);
}
