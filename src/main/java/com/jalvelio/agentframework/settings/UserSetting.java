package com.jalvelio.agentframework.settings;

import com.jalvelio.util.setting.RangeValidator;

import java.util.Locale;

/**
 * The user settings the GUI reads and writes through the agent. The key is the constant name in lower case
 * with '.' for '_', e.g. {@code LOG_DELETEOLD_DAYS} is {@code log.deleteold.days}; it is also the name of the
 * Swing component that edits the setting.
 */
public enum UserSetting {
    BACKUP_ACCOUNT_LIMIT,
    BACKUP_ENABLE_VSS,
    BACKUP_EXCLUSION_FILTERS_SPEC,
    BACKUP_MAX_RETRY(new RangeValidator<>(0, 100)),
    BACKUP_MINIMIZE_DISKUSAGE,
    /** milliseconds */
    CONNECTION_RETRIES_DELAY(new RangeValidator<>(0, 3_600_000)),
    /** milliseconds */
    CONNECTION_TIMEOUT(new RangeValidator<>(1_000, 3_600_000)),
    DB_DIR,
    EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED,
    JALVELIO_LOG_DEBUG,
    LOG_DELETEOLD,
    LOG_DELETEOLD_DAYS(new RangeValidator<>(1, 3650)),
    LOG_DIR,
    LOG_LEVEL,
    RESTORE_DEFAULT_PATH,
    SCHEDULER_ACTIVE,
    SCHEDULER_TIME,
    WIB_ALL_CRITICAL,
    WIB_DUMP_TARGET;

    private final String key;
    private final RangeValidator<Integer> validator;

    UserSetting() {
        this(null);
    }

    UserSetting(RangeValidator<Integer> validator) {
        this.key = name().toLowerCase(Locale.ROOT).replace('_', '.');
        this.validator = validator;
    }

    public String getKey() {
        return key;
    }

    /** @return the bounds of an int setting, null for the others */
    public RangeValidator<Integer> getValidator() {
        return validator;
    }

    public static UserSetting valueOfKey(String key) {
        for (UserSetting setting : values()) {
            if (setting.key.equals(key)) {
                return setting;
            }
        }
        throw new UserSettingNotFoundException(key);
    }

    public static class UserSettingNotFoundException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public UserSettingNotFoundException(String key) {
            super("Unknown user setting: " + key);
        }
    }
}
