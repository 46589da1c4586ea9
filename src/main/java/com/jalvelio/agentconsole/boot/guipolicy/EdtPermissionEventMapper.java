/*
 * Formats an event as the timestamp, a fixed message about potentially blocking work in the event
 * dispatch thread, and the shared location text, without reading the permission itself.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.security.Permission;

class EdtPermissionEventMapper extends AbstractPermissionEventMapper<Permission> {

    @Override
    public String apply(PermissionEvent<? extends Permission> e) {
        StringBuilder sb = new StringBuilder();
        appendTimestamp(sb);
        sb.append("Potentially blocking operation in EDT");
        appendLocation(sb, e);
        return sb.toString();
    }

}
