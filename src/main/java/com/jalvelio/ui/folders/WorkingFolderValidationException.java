package com.jalvelio.ui.folders;

/**
 * A refused working folder path; the code tells why (-1 a drive root or "/", -2 an illegal character).
 */
class WorkingFolderValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    WorkingFolderValidationException(int code) {
        super("Invalid working folder (" + code + ")");
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
