package com.jalvelio.util.text;

public final class StringUtils {

    private StringUtils() {
    }

    /** @return true if s (nullable) contains any of the characters */
    public static boolean containsAnyOf(String s, char[] chars) {
        if (s == null) {
            return false;
        }
        for (char c : chars) {
            if (s.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }
}
