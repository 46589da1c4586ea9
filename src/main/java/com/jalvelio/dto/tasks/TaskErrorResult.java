/*
 * Mutable bean for a failed task: an exit code that stays 0 until set, and a message that stays
 * null until set.
 */
package com.jalvelio.dto.tasks;

public class TaskErrorResult {

    private int exitCode;
    private String message;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
