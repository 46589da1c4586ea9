/*
 * Holds the agent's throttle schedule between a GET that loads it and a PUT that saves it, plus a
 * profile model built from the settings. Setters change the schedule only when it is loaded, no
 * profile is on and the value differs, and then mark it modified. save sends nothing otherwise and
 * clears the mark only after a PUT that did not throw. A 417 reply becomes a
 * CouldNotSaveOptionsException carrying the agent's error info.
 */
package com.jalvelio.ui.throttle;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.mapper.throttle.ThrottleScheduleMapper;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.ThrottleSchedule;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.time.DayOfWeek;
import java.util.OptionalLong;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The throttle schedule of the agent ({@code GET/PUT /throttle}) as the page edits it, and the profile state.
 * Nothing can be edited before {@link #load()}; {@link #save()} sends the schedule only when it was changed.
 */
public class UiThrottleModel {

    /** The default map: working days, 08:00 to 18:00, limit 1. */
    private static final int DEFAULT_LIMIT = 1;
    /**
     * The upper hour is exclusive in resetDefaultEntries, so limited hours run from 8 to 17.
     */
    private static final int DEFAULT_FROM_HOUR = 8;
    private static final int DEFAULT_TO_HOUR = 18;

    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final ThrottleScheduleMapper mapper;
    private final UiThrottleProfileModel profileModel;
    private ThrottleSchedule schedule;
    /**
     * Set by any real edit and cleared by load and by a successful save; save sends nothing while
     * it is false.
     */
    private boolean modified;

    UiThrottleModel(RestTemplate restTemplate, RestEndPoint restEndPoint, UiSettingsTransaction settings,
            ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting,
            ConnectionTransferLimitSetting connectionTransferLimitSetting, ThrottleScheduleMapper mapper) {
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.mapper = mapper;
        // The profile model is built here from the settings and both connection transfer limit
        // settings; callers reach it through getProfileModel.
        this.profileModel = new UiThrottleProfileModel(settings, connectionTransferLimitEnabledSetting,
                connectionTransferLimitSetting);
    }

    UiThrottleProfileModel getProfileModel() {
        return profileModel;
    }

    void load() {
        // Replaces any edits with the agent's schedule and clears the modified mark.
        schedule = mapper.toSchedule(restTemplate.getForObject(url(), ThrottleScheduleTransferModel.class));
        modified = false;
    }

    void save() {
        // Nothing is sent before load, after no edits, or while a profile is on; in that last case
        // the edits stay marked modified.
        if (schedule == null || !modified || profileModel.isOn()) {
            return;
        }
        try {
            restTemplate.put(url(), mapper.toDto(schedule));
        } catch (HttpClientErrorException ex) {
            // Only 417 Expectation Failed becomes CouldNotSaveOptionsException with the parsed
            // error info; other client errors are rethrown as they are.
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                throw new CouldNotSaveOptionsException(
                        AbstractUiModel.parseErrorInfo(new ObjectMapperFactory().createMapper(), ex));
            }
            throw ex;
        }
        // Reached only when the PUT did not throw, so a failed save keeps the edits marked for
        // another attempt.
        modified = false;
    }

    boolean isEditable() {
        return schedule != null && !profileModel.isOn();
    }

    OptionalLong getSpeedLimit(SpeedLimitId id) {
        return schedule == null ? OptionalLong.empty() : schedule.getSpeedLimit(id);
    }

    void setSpeedLimit(SpeedLimitId id, long kbPerSecond) {
        // An absent limit compares unequal to any value, so setting an unset limit always marks
        // the schedule modified.
        if (isEditable() && !getSpeedLimit(id).equals(OptionalLong.of(kbPerSecond))) {
            schedule.setSpeedLimit(id, kbPerSecond);
            modified = true;
        }
    }

    int getLimitNumber(DayOfWeek day, int hour) {
        return schedule == null ? ThrottleSchedule.NO_LIMIT : schedule.getLimitNumber(day, hour);
    }

    void setLimitNumber(DayOfWeek day, int hour, int limitNumber) {
        // An equal value leaves the modified mark alone, so painting a cell with its own limit
        // does not cause a save.
        if (isEditable() && schedule.getLimitNumber(day, hour) != limitNumber) {
            schedule.setLimitNumber(day, hour, limitNumber);
            modified = true;
        }
    }

    void clearEntries() {
        for (DayOfWeek day : DayOfWeek.values()) {
            for (int hour = 0; hour < ThrottleSchedule.HOURS_PER_DAY; hour++) {
                // Goes through setLimitNumber, so clearing does nothing before load or under a
                // profile and marks modified only if some cell had a limit.
                setLimitNumber(day, hour, ThrottleSchedule.NO_LIMIT);
            }
        }
    }

    void resetDefaultEntries() {
        for (DayOfWeek day : DayOfWeek.values()) {
            boolean workingDay = day != DayOfWeek.SATURDAY && day != DayOfWeek.SUNDAY;
            for (int hour = 0; hour < ThrottleSchedule.HOURS_PER_DAY; hour++) {
                // E.g. Monday 08:00 gets limit 1, while Monday 18:00 and all of Saturday get no
                // limit.
                boolean limited = workingDay && hour >= DEFAULT_FROM_HOUR && hour < DEFAULT_TO_HOUR;
                setLimitNumber(day, hour, limited ? DEFAULT_LIMIT : ThrottleSchedule.NO_LIMIT);
            }
        }
    }

    private String url() {
        // The same URL serves the GET in load and the PUT in save.
        return restEndPoint.getBaseUri() + "/throttle";
    }
}
