/*
 * Rate-limits identical permission events, passing an event only if an equal one has not passed
 * within the configured duration.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

class FrequentPermissionEventSuppressionPredicate implements Predicate<PermissionEvent<?>> {

    /**
     * Keyed by event equality, which includes the stack trace; entries are never removed, so the
     * map grows with each distinct event.
     */
    private final Map<PermissionEvent<?>, Instant> lastEvents = Collections.synchronizedMap(new HashMap<>());
    private final TemporalAmount duplicateSuppressionDuration;

    FrequentPermissionEventSuppressionPredicate(TemporalAmount duplicateSuppressionDuration) {
        this.duplicateSuppressionDuration = duplicateSuppressionDuration;
    }

    @Override
    public boolean test(PermissionEvent<?> event) {
        Instant now = Instant.now();
        // Locking the map makes the get and put one atomic step across threads.
        synchronized (lastEvents) {
            Instant lastLogged = lastEvents.get(event);
            // With a 10s duration and a pass at t=0, a repeat at t=5 or exactly t=10 is suppressed
            // (isBefore is strict), while one at t=11 passes and resets the timestamp.
            if (null == lastLogged || lastLogged.plus(duplicateSuppressionDuration).isBefore(now)) {
                lastEvents.put(event, now);
                return true;
            }
            return false;
        }
    }
}
