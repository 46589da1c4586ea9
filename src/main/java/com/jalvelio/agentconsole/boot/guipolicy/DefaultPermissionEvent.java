/*
 * Immutable permission event holding the permission, the policy's nominal and actual results, and
 * a lazily built stack trace. Equality and hashing cover all four parts, which lets events serve
 * as map keys for duplicate suppression.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.security.Permission;

class DefaultPermissionEvent<PERMISSION extends Permission> implements PermissionEvent<PERMISSION> {

    private final PERMISSION permission;
    private final boolean nominallyAllowed;
    private final boolean actuallyAllowed;
    private final Supplier<StackTrace> stackTraceSupplier;

    /**
     * Permission and supplier must be non-null, and a null for either fails at construction.
     */
    DefaultPermissionEvent(PERMISSION permission, boolean nominallyAllowed, boolean actuallyAllowed, Supplier<StackTrace> stackTraceSupplier) {
        Preconditions.checkNotNull(permission);
        Preconditions.checkNotNull(stackTraceSupplier);
        this.permission = permission;
        this.nominallyAllowed = nominallyAllowed;
        this.actuallyAllowed = actuallyAllowed;
        // Memoizing means the trace is computed at most once, on first use, and then reused by
        // getStackTrace, equals, hashCode and toString.
        this.stackTraceSupplier = Suppliers.memoize(stackTraceSupplier);
    }

    DefaultPermissionEvent(PERMISSION permission, boolean nominallyAllowed, boolean actuallyAllowed, StackTrace stackTrace) {
        // Wraps an already built trace so both constructors share one path.
        this(permission, nominallyAllowed, actuallyAllowed, () -> stackTrace);
    }

    @Override
    public PERMISSION getPermission() {
        return permission;
    }

    @Override
    public boolean isNominallyAllowed() {
        return nominallyAllowed;
    }

    @Override
    public boolean isActuallyAllowed() {
        return actuallyAllowed;
    }

    @Override
    public StackTrace getStackTrace() {
        return stackTraceSupplier.get();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultPermissionEvent<?> that = (DefaultPermissionEvent<?>) o;

        if (nominallyAllowed != that.nominallyAllowed) return false;
        if (actuallyAllowed != that.actuallyAllowed) return false;
        if (!permission.equals(that.permission)) return false;
        // Comparing traces forces both to be built; two checks of the same permission with the
        // same results but from different call stacks are unequal and are therefore tracked
        // separately.
        return stackTraceSupplier.get().equals(that.stackTraceSupplier.get());
    }

    @Override
    public int hashCode() {
        int result = permission.hashCode();
        result = 31 * result + (nominallyAllowed ? 1 : 0);
        result = 31 * result + (actuallyAllowed ? 1 : 0);
        // Combines the same four parts as equals with the 31-multiplier scheme, so equal events
        // hash alike; computing it also builds the trace.
        result = 31 * result + stackTraceSupplier.get().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DefaultPermissionEvent{" +
                "permission=" + permission +
                ", nominallyAllowed=" + nominallyAllowed +
                ", actuallyAllowed=" + actuallyAllowed +
                ", stackTrace=" + stackTraceSupplier.get() +
                '}';
    }
    
}
