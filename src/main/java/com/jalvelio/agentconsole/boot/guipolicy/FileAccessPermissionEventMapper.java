/*
 * Formats a file permission event as a timestamp, the actions, the quoted path, the nominal
 * verdict and the location.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.io.FilePermission;

class FileAccessPermissionEventMapper extends AbstractPermissionEventMapper<FilePermission> {

    @Override
    public String apply(PermissionEvent<? extends FilePermission> e) {
        StringBuilder sb = new StringBuilder();
        appendTimestamp(sb);
        sb.append(e.getPermission().getActions());
        sb.append(" access to \"");
        sb.append(e.getPermission().getName());
        sb.append("\" ");
        // "would be" marks a verdict that was not enforced; for example, a nominally denied read
        // that was actually allowed prints: read access to "x" would be denied.
        if (e.isNominallyAllowed() != e.isActuallyAllowed()) {
            sb.append("would be ");
        }
        sb.append(e.isNominallyAllowed() ? "allowed" : "denied");
        appendLocation(sb, e);
        return sb.toString();
    }

}
