package com.jalvelio.shared.throttle;

/**
 * Identifies one of the speed limits (1-based).
 */
public record SpeedLimitId(int id) {
}
