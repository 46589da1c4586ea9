/*
 * Formats byte counts for display.
 */
package com.jalvelio.common.format;

/**
 * Human-readable sizes with 1024-based units, e.g. "1.5 GB".
 */
public final class BytesToSize {

    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB"};

    private BytesToSize() {
    }

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        // The index of the highest set bit, divided by 10, picks the unit. For example, 1536 has
        // highest bit 10, which gives unit 1 and "1.5 KB".
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format("%.1f %s", bytes / Math.pow(1024, unit), UNITS[unit]);
    }
}
