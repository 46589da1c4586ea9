package com.jalvelio.mapper.throttle;

import org.springframework.stereotype.Component;

/**
 * Maps between the throttle schedule DTOs and the UI model.
 */
@Component
public class ThrottleScheduleMapper {
}
