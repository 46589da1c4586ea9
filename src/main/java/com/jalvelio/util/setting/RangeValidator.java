package com.jalvelio.util.setting;

/**
 * The inclusive bounds of a numeric setting.
 */
public record RangeValidator<T extends Comparable<T>>(T min, T max) {
}
