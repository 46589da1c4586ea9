/*
 * Shared formatting helpers for the permission event mappers, which turn events into single log
 * strings. The location part writes a full abbreviated stack trace only the first time a trace id
 * is seen above all earlier ones; later events refer back to it by id in brackets.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.security.Permission;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

abstract class AbstractPermissionEventMapper<PERMISSION extends Permission> implements Function<PermissionEvent<? extends PERMISSION>, String> {

    /**
     * Guards lastLoggedStackTraceId, since mappers may be called from several threads.
     */
    private final Object lock = new Object();
    private static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS  ");
    /**
     * Starts at -1 so that the first trace with any id of zero or more is written in full.
     */
    private int lastLoggedStackTraceId = -1;

    void appendTimestamp(StringBuilder sb) {
        sb.append(format.format(LocalDateTime.now()));
    }

    void appendLocation(StringBuilder sb, PermissionEvent<? extends PERMISSION> e) {
        final boolean writeStackTrace;
        synchronized (lock) {
            // Only an id greater than every id written so far gets the full trace; for example ids
            // 3, 3, then 2 yield a full trace, then " [3]", then " [2]".
            if (e.getStackTrace().getId() > lastLoggedStackTraceId) {
                lastLoggedStackTraceId = e.getStackTrace().getId();
                writeStackTrace = true;
            }
            else {
                writeStackTrace = false;
            }
        }

        sb.append(" at");

        // Appends the first frame matching RedstorFramePredicate, if there is one, as a short
        // location before the trace or id.
        e.getStackTrace().firstFrame(new RedstorFramePredicate())
                .ifPresent(frame -> {
            sb.append(' ');
            sb.append(frame.toString());
        });
        if (writeStackTrace) {
            sb.append(':');
            sb.append(System.lineSeparator());
            sb.append(e.getStackTrace().formatAbbreviated());
            // Remove last line separator
            sb.setLength(sb.length() - System.lineSeparator().length());
        }
        else {
            sb.append(" [");
            sb.append(e.getStackTrace().getId());
            sb.append(']');
        }
    }

}
