/*
 * Severity of a task log entry; Jackson matches the JSON string to a constant by its name.
 */
package com.jalvelio.dto.tasks;

public enum TaskLogLevel {
    INFO, WARN, ERROR
}
