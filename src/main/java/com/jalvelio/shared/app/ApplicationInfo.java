package com.jalvelio.shared.app;

/**
 * The application name and version.
 */
public record ApplicationInfo(String name, String version) {
}
