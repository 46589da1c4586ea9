package com.jalvelio.common;

public final class StringUtilities {

    private StringUtilities() {
    }

    /** @return true if s is null, empty or whitespace only */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
