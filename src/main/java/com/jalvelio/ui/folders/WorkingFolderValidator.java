package com.jalvelio.ui.folders;

/**
 * Checks a working folder path as typed.
 */
interface WorkingFolderValidator {

    void validate(String input) throws WorkingFolderValidationException;
}
