package com.jalvelio.agentframework.selection.filters;

import java.util.regex.Pattern;

/**
 * File name filter specs: a name with the wildcards {@code *} and {@code ?}, e.g. {@code *.mp3}, {@code file?.doc}.
 */
public final class Filter {

    private Filter() {
    }

    /**
     * @return true if spec is a non-blank file name pattern: no path separator, no control character
     */
    public static boolean isValidFilterSpec(String spec) {
        if (spec == null || spec.isBlank()) {
            return false;
        }
        return spec.chars().noneMatch(c -> c == '/' || c == '\\' || Character.isISOControl(c));
    }

    /**
     * @return a case-insensitive regex matching the whole name against the spec
     */
    static Pattern toPattern(String spec) {
        StringBuilder regex = new StringBuilder();
        for (char c : spec.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
