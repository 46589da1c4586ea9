/*
 * The three choices NotificationModel's notify setting can take.
 */
package com.jalvelio.dto.email;

public enum NotifyStrategy {
    ALWAYS, WARNINGS, FAILED
}
