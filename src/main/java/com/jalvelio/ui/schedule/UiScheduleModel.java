/*
 * The schedule being edited, as a user part overlaid with an optional profile part. The active
 * flag and the time come from the profile when it holds them and from the user otherwise. The days
 * always come from the user. Both parts are immutable: withUserValues swaps in new user values
 * under the same profile, and toTransferModel flattens the result for sending.
 */
package com.jalvelio.ui.schedule;

import com.jalvelio.dto.schedule.ScheduleTransferModel;

import java.time.DayOfWeek;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * The automatic backup schedule being edited: the user's schedule overlaid with the values an administrator's
 * profile enforces. A profiled schedule cannot be edited.
 */
public final class UiScheduleModel {

    private final UserModel user;
    private final ProfileModel profile;

    public UiScheduleModel(UserModel user, ProfileModel profile) {
        this.user = user;
        this.profile = profile;
    }

    public boolean isActive() {
        // With an empty profile flag and a user flag of true, the result is true; a present
        // profile false wins over it.
        return profile.active.orElse(user.active);
    }

    public HourMinute getTime() {
        return profile.time.orElse(user.time);
    }

    public Set<DayOfWeek> getDays() {
        // The days are never profiled, so they are always the user's.
        return user.days;
    }

    public boolean isProfiled() {
        // Only the active flag and the time count; days can never make a schedule profiled.
        return profile.active.isPresent() || profile.time.isPresent();
    }

    /** The same profile with these user values. */
    UiScheduleModel withUserValues(boolean active, HourMinute time, Set<DayOfWeek> days) {
        return new UiScheduleModel(new UserModel(active, time, days), profile);
    }

    public ScheduleTransferModel toTransferModel() {
        // The time is sent as "HH:mm" text via HourMinute.toString.
        return new ScheduleTransferModel(isActive(), getTime().toString(), getDays());
    }

    public static final class UserModel {

        private final boolean active;
        private final HourMinute time;
        private final Set<DayOfWeek> days;

        public UserModel(ScheduleTransferModel transfer) {
            this(transfer.isActive(), HourMinute.valueOf(transfer.getTime()), transfer.getDays());
        }

        UserModel(boolean active, HourMinute time, Set<DayOfWeek> days) {
            this.active = active;
            this.time = time;
            // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, hence
            // the branch. The copy keeps later changes to the caller's set out of this model.
            this.days = Collections.unmodifiableSet(days.isEmpty() ? EnumSet.noneOf(DayOfWeek.class) : EnumSet.copyOf(days));
        }
    }

    /** A present value is enforced by the profile. */
    public static final class ProfileModel {

        private final Optional<Boolean> active;
        private final Optional<HourMinute> time;

        public ProfileModel(Optional<Boolean> active, Optional<HourMinute> time) {
            this.active = active;
            this.time = time;
        }
    }
}
