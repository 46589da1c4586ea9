/*
 * Checked exception whose only content is a message meant for the user.
 */
package com.jalvelio.ui.validation;

/** A user-facing validation message. */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
