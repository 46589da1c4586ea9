/*
 * Immutable hour and minute pair, checked for range on construction. It parses from and prints
 * back to the settings' "HH:mm" text.
 */
package com.jalvelio.ui.schedule;

/**
 * A time of day as the scheduler settings hold it, "HH:mm".
 */
public final class HourMinute {

    private final int hour;
    private final int minute;

    public HourMinute(int hour, int minute) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException("Not a time of day: " + hour + ":" + minute);
        }
        this.hour = hour;
        this.minute = minute;
    }

    public static HourMinute valueOf(String text) {
        String[] parts = text.trim().split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a time of day: " + text);
        }
        // Spaces around each part are allowed: " 7 : 5 " gives 07:05. A non-number throws
        // NumberFormatException, and "24:00" throws from the constructor.
        return new HourMinute(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HourMinute && ((HourMinute) o).hour == hour && ((HourMinute) o).minute == minute;
    }

    @Override
    public int hashCode() {
        // Minutes since midnight, 0 to 1439, so no two valid times share a hash.
        return hour * 60 + minute;
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d", hour, minute);
    }
}
