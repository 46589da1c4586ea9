/*
 * Passes an event only when the check runs on the AWT event dispatch thread; the event's contents
 * are ignored.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.awt.EventQueue;
import java.util.function.Predicate;

class EdtPermissionEventPredicate implements Predicate<PermissionEvent<?>> {

    @Override
    public boolean test(PermissionEvent<?> permissionEvent) {
        return EventQueue.isDispatchThread();
    }

}
