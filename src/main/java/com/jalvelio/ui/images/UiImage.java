/*
 * The bundled images. UiImages lower-cases each constant's name to find its PNG, e.g. PASS_16
 * loads pass_16.png, so renaming a constant changes the file it needs.
 */
package com.jalvelio.ui.images;

/** An image resource: {@code /com/jalvelio/ui/images/<lower-case name>.png}. */
public enum UiImage {
    ICON,
    LOADING,
    PASS_16,
    FAIL_16,
    CALCULATE_TB,
    RESTORE_TB,
    OPTIONS_TB,
    SCHEDULE_TB,
    LOG_SUMMARY_DISABLED_TB,
    LOG_SUMMARY_TB,
    BACKUP,
    SERVER,
    LOGS,
    POWERED_TB,
    SERVICE_CONNECTED,
    SERVICE_ERROR,
    FOLDER,
    FILE,
    SNAPSHOT
}
