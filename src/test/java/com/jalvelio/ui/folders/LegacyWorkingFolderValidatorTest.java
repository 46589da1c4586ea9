package com.jalvelio.ui.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.jalvelio.util.os.OperatingSystem;

import org.junit.jupiter.api.Test;

/**
 * The working-folder rules off Windows. The Windows branch (drive roots, reserved characters) follows the running
 * OS (JNA's Platform, fixed when loaded) and cannot be chosen here.
 */
class LegacyWorkingFolderValidatorTest {

    private final LegacyWorkingFolderValidator validator = new LegacyWorkingFolderValidator();

    @Test
    void onlyTheRootIsRefusedOffWindows() throws Exception {
        // On Windows the drive and character rules apply, so nothing here is expected to hold
        // there.
        assumeFalse(OperatingSystem.isWindows());
        // The root is refused with code -1.
        assertEquals(-1, assertThrows(WorkingFolderValidationException.class, () -> validator.validate("/")).getCode());
        // the Windows rules do not apply: a drive root and the characters Windows reserves are plain names here
        validator.validate("C:\\");
        validator.validate("/var/data/a:b*c?\"<d>|");
    }
}
