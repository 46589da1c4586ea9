package com.jalvelio.shared.throttle;

import com.google.common.base.Preconditions;

import java.time.DayOfWeek;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;

/**
 * The bandwidth throttle: up to six speed limits in KB/s and, for each hour of the week, the number of the limit
 * that applies ({@link #NO_LIMIT} for none).
 */
public class ThrottleSchedule {

    public static final int LIMIT_COUNT = 6;
    public static final int HOURS_PER_DAY = 24;
    public static final int NO_LIMIT = 0;

    private final Map<SpeedLimitId, Long> speedLimits = new HashMap<>();
    private final Map<DayOfWeek, int[]> hours = new EnumMap<>(DayOfWeek.class);

    public ThrottleSchedule() {
        for (DayOfWeek day : DayOfWeek.values()) {
            hours.put(day, new int[HOURS_PER_DAY]);
        }
    }

    /** @return KB/s, empty when the limit has no value */
    public OptionalLong getSpeedLimit(SpeedLimitId id) {
        Long limit = speedLimits.get(id);
        return limit == null ? OptionalLong.empty() : OptionalLong.of(limit);
    }

    public void setSpeedLimit(SpeedLimitId id, long kbPerSecond) {
        Preconditions.checkArgument(id.id() >= 1 && id.id() <= LIMIT_COUNT, "No such speed limit: %s", id.id());
        Preconditions.checkArgument(kbPerSecond >= 0, "Negative speed limit: %s", kbPerSecond);
        speedLimits.put(id, kbPerSecond);
    }

    /** @return the number (1..6) of the limit applying from hour:00 to hour+1:00, or {@link #NO_LIMIT} */
    public int getLimitNumber(DayOfWeek day, int hour) {
        return hours.get(day)[hour];
    }

    public void setLimitNumber(DayOfWeek day, int hour, int limitNumber) {
        Preconditions.checkArgument(limitNumber >= NO_LIMIT && limitNumber <= LIMIT_COUNT, "No such speed limit: %s", limitNumber);
        hours.get(day)[hour] = limitNumber;
    }
}
