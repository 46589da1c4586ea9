package com.jalvelio.util.exceptions;

/**
 * Thrown when a required argument is null.
 */
public class ArgumentNullException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is the argument name followed by " must not be null", so pass the name exactly
     * as the caller declares it.
     */
    public ArgumentNullException(String argumentName) {
        super(argumentName + " must not be null");
    }
}
