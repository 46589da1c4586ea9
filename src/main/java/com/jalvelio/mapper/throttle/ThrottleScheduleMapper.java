/*
 * Converts both ways between ThrottleScheduleTransferModel and ThrottleSchedule. toSchedule copies
 * what the DTO holds, clipped to six limits and 24 hours per day, and ThrottleSchedule's checks
 * throw on a negative limit or on a limit number outside 0..6. toDto always writes a full DTO: six
 * limits, and 24 numbers for each of the seven days.
 */
package com.jalvelio.mapper.throttle;

import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.ThrottleSchedule;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Maps between the throttle schedule DTO and the schedule the UI edits. A limit missing from the DTO has no value
 * (and goes back as 0 KB/s); a missing hour has no limit.
 */
@Component
public class ThrottleScheduleMapper {

    public ThrottleSchedule toSchedule(ThrottleScheduleTransferModel dto) {
        ThrottleSchedule schedule = new ThrottleSchedule();
        List<Long> speedLimits = dto.getSpeedLimits();
        // Extra limits are dropped: with 8 values, indexes 0..5 become SpeedLimitId 1..6 and the
        // last two are ignored.
        for (int i = 0; i < Math.min(speedLimits.size(), ThrottleSchedule.LIMIT_COUNT); i++) {
            schedule.setSpeedLimit(new SpeedLimitId(i + 1), speedLimits.get(i));
        }
        // A day absent from the DTO, and any hours past the end of a short list, keep the
        // constructor's default of 0, which is NO_LIMIT.
        dto.getHours().forEach((day, limits) -> {
            for (int hour = 0; hour < Math.min(limits.size(), ThrottleSchedule.HOURS_PER_DAY); hour++) {
                schedule.setLimitNumber(day, hour, limits.get(hour));
            }
        });
        return schedule;
    }

    public ThrottleScheduleTransferModel toDto(ThrottleSchedule schedule) {
        List<Long> speedLimits = new ArrayList<>();
        for (int i = 1; i <= ThrottleSchedule.LIMIT_COUNT; i++) {
            speedLimits.add(schedule.getSpeedLimit(new SpeedLimitId(i)).orElse(0L));
        }
        Map<DayOfWeek, List<Integer>> hours = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            List<Integer> limits = new ArrayList<>();
            for (int hour = 0; hour < ThrottleSchedule.HOURS_PER_DAY; hour++) {
                limits.add(schedule.getLimitNumber(day, hour));
            }
            hours.put(day, limits);
        }
        return new ThrottleScheduleTransferModel(speedLimits, hours);
    }
}
