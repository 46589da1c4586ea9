/*
 * Checked exception for failed preparation steps, optionally wrapping a cause; only this package
 * can construct it.
 */
package com.jalvelio.agentconsole.remote;

public class GUIPreparationException extends Exception {

    GUIPreparationException(String msg) {
        super(msg);
    }

    GUIPreparationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
