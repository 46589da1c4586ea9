/*
 * Rejects working folder paths that name a filesystem root or, on Windows, contain a character
 * listed as illegal for directory names, reporting each case as a WorkingFolderValidationException
 * with code -1 for a root and -2 for an illegal character.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.util.os.OperatingSystem;

/**
 * The original validator for working folders.
 *
 */
class LegacyWorkingFolderValidator implements WorkingFolderValidator {

    @Override
    public void validate(String input) throws WorkingFolderValidationException {

        if (OperatingSystem.isWindows()) {
            if (input != null) {
                // Two or three characters with a colon second, such as "C:" or "C:\", is a bare
                // drive root.
                if ((input.length() == 2 || input.length() == 3) && (input.charAt(1) == ':')) {
                    // a drive root is not allowed
                    throw new WorkingFolderValidationException(-1);
                } else {

                    String[] parts = input.split("\\\\");
                    int elementIdx = 0;

                    for (String s : parts) {
                        for (char illegalChar : OperatingSystem.ILLEGAL_WINDOWS_DIRNAME_CHARS) {
                            int i = s.lastIndexOf(illegalChar);

                            // the drive colon in the first element is the only allowed exception
                            if (i != -1) {
                                // For "C:\data" the first element "C:" has its colon at index 1
                                // and passes; a colon anywhere else fails.
                                if (elementIdx != 0 || i != 1 || illegalChar != ':') {
                                    throw new WorkingFolderValidationException(-2);
                                }
                            }
                        }
                        ++elementIdx;
                    }
                }
            }
        } else if ("/".equals(input)) {
            throw new WorkingFolderValidationException(-1);
        }
    }
}
