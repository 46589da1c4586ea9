/*
 * The operations a notification can be sent for; they key EmailNotificationModel's map.
 */
package com.jalvelio.dto.email;

public enum NotificationType {
    BACKUP, RESTORE, ROLLUP
}
