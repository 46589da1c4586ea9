/*
 * Checks that ThrottleScheduleMapper turns the agent's throttle transfer model into a
 * ThrottleSchedule and back again. The first test round-trips a full table of six limit values and
 * 24 hourly limit numbers for each of the seven days. The second test feeds short, oversized and
 * null parts, and checks how toSchedule fills and trims them and what toDto writes back.
 */
package com.jalvelio.mapper.throttle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.ThrottleSchedule;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

/** Between the agent's throttle DTO and the schedule the Network utilisation page edits. */
class ThrottleScheduleMapperTest {

    private final ThrottleScheduleMapper mapper = new ThrottleScheduleMapper();

    @Test
    void aFullScheduleGoesBothWaysUnchanged() {
        Map<DayOfWeek, List<Integer>> hours = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            List<Integer> limits = new ArrayList<>();
            for (int hour = 0; hour < 24; hour++) {
                // Limit numbers cycle 0–6, shifted by the day. For example, TUESDAY (ordinal 1) at
                // hour 5 gives 6, and SUNDAY (ordinal 6) at hour 23 gives 29 % 7 = 1, which are
                // the values asserted below.
                limits.add((day.ordinal() + hour) % 7);
            }
            hours.put(day, limits);
        }
        // The sixth value is 0. The asserts show that it still comes back as a present
        // OptionalLong.of(0), not as an empty one.
        ThrottleScheduleTransferModel dto = new ThrottleScheduleTransferModel(List.of(10L, 20L, 30L, 40L, 50L, 0L), hours);

        ThrottleSchedule schedule = mapper.toSchedule(dto);
        // SpeedLimitId counts from 1, so id 3 reads the third value (30) and id 6 reads the sixth
        // (0).
        assertEquals(OptionalLong.of(30), schedule.getSpeedLimit(new SpeedLimitId(3)));
        assertEquals(OptionalLong.of(0), schedule.getSpeedLimit(new SpeedLimitId(6)));
        assertEquals(6, schedule.getLimitNumber(DayOfWeek.TUESDAY, 5));
        assertEquals(1, schedule.getLimitNumber(DayOfWeek.SUNDAY, 23));

        ThrottleScheduleTransferModel back = mapper.toDto(schedule);
        // List and map equality means the round trip must keep the order of the limits and every
        // day's 24 hours.
        assertEquals(dto.getSpeedLimits(), back.getSpeedLimits());
        assertEquals(dto.getHours(), back.getHours());
    }

    /** Missing limits have no value and go back as 0; missing hours have no limit; extra entries are dropped. */
    @Test
    void aPartialScheduleIsCompletedAndAnOversizedOneCut() {
        Map<DayOfWeek, List<Integer>> hours = new EnumMap<>(DayOfWeek.class);
        // Wednesday gives only hours 0–2, so its later hours and every hour of the days left out,
        // such as Monday, read as NO_LIMIT.
        hours.put(DayOfWeek.WEDNESDAY, List.of(0, 4, 4));
        // Thirty entries for Friday; toDto later writes back only the first 24.
        hours.put(DayOfWeek.FRIDAY, Collections.nCopies(30, 2));
        ThrottleSchedule schedule = mapper.toSchedule(new ThrottleScheduleTransferModel(List.of(64L, 128L), hours));

        assertEquals(OptionalLong.of(128), schedule.getSpeedLimit(new SpeedLimitId(2)));
        // Only two values were given, so id 3 has no speed limit.
        assertEquals(OptionalLong.empty(), schedule.getSpeedLimit(new SpeedLimitId(3)));
        assertEquals(4, schedule.getLimitNumber(DayOfWeek.WEDNESDAY, 2));
        assertEquals(ThrottleSchedule.NO_LIMIT, schedule.getLimitNumber(DayOfWeek.WEDNESDAY, 3));
        assertEquals(ThrottleSchedule.NO_LIMIT, schedule.getLimitNumber(DayOfWeek.MONDAY, 10));

        ThrottleScheduleTransferModel back = mapper.toDto(schedule);
        // toDto always writes six limit values, padding the missing ones with 0.
        assertEquals(List.of(64L, 128L, 0L, 0L, 0L, 0L), back.getSpeedLimits());
        assertEquals(7, back.getHours().size());
        // An hour with NO_LIMIT is written back as 0. As a result, Wednesday's set hour 0 (limit
        // 0) and its unset hour 3 look the same in the transfer model.
        assertEquals(Collections.nCopies(24, 0), back.getHours().get(DayOfWeek.MONDAY));
        assertEquals(List.of(0, 4, 4, 0), back.getHours().get(DayOfWeek.WEDNESDAY).subList(0, 4));
        assertEquals(Collections.nCopies(24, 2), back.getHours().get(DayOfWeek.FRIDAY));

        List<Long> tooMany = List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L);
        // The seventh value is dropped, and a null hours map is accepted.
        assertEquals(tooMany.subList(0, 6),
                mapper.toDto(mapper.toSchedule(new ThrottleScheduleTransferModel(tooMany, null))).getSpeedLimits());
    }
}
