package com.jalvelio.ui;

/** A settings change was refused or could not be stored. */
public class VetoException extends Exception {

    private static final long serialVersionUID = 1L;

    public VetoException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
