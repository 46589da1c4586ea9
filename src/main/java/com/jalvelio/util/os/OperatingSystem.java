package com.jalvelio.util.os;

import com.sun.jna.Platform;

/**
 * Operating system checks and Windows file name rules.
 */
public final class OperatingSystem {

    /** Reserved in Windows file names, apart from the wildcards * and ?. */
    public static final char[] ILLEGAL_WINDOWS_FILENAME_WILDCARD_CHARS = {'\\', '/', ':', '"', '<', '>', '|'};

    /** Reserved in a Windows path element (a folder name), apart from the wildcards * and ?. */
    public static final char[] ILLEGAL_WINDOWS_PATH_ELEMENT_WILDCARD_CHARS = {'\\', '/', ':', '"', '<', '>', '|'};

    /** Reserved in the elements of a Windows directory path split at '\'; ':' is allowed after a drive letter. */
    public static final char[] ILLEGAL_WINDOWS_DIRNAME_CHARS = {'/', ':', '*', '?', '"', '<', '>', '|'};

    private OperatingSystem() {
    }

    public static boolean isWindows() {
        return Platform.isWindows();
    }

    public static boolean isMac() {
        return Platform.isMac();
    }
}
