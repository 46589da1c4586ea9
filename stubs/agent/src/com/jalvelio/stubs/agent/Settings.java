// Part of the stand-in for the backup agent service: the user settings, stored in settings.json.
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.util.setting.RangeValidator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Values are strings. Defaults, overridden by stored values, overridden by profiled ones (profile.json). */
public class Settings {

    private final File file;
    private final File profileFile;
    private final Map<String, String> defaults = new TreeMap<>();
    private final Map<String, String> stored;

    Settings(File stateDir) {
        file = new File(stateDir, "settings.json");
        profileFile = new File(stateDir, "profile.json");
        String home = System.getProperty("user.home");
        defaults.put(UserSetting.DB_DIR.getKey(), new File(stateDir, "data").getPath());
        defaults.put(UserSetting.LOG_DIR.getKey(), new File(stateDir, "logs").getPath());
        defaults.put(UserSetting.LOG_LEVEL.getKey(), "INFO");
        defaults.put(UserSetting.LOG_DELETEOLD.getKey(), "false");
        defaults.put(UserSetting.LOG_DELETEOLD_DAYS.getKey(), "30");
        defaults.put(UserSetting.CONNECTION_TIMEOUT.getKey(), "60000");
        defaults.put(UserSetting.CONNECTION_RETRIES_DELAY.getKey(), "10000");
        defaults.put(UserSetting.BACKUP_MAX_RETRY.getKey(), "3");
        defaults.put(UserSetting.BACKUP_MINIMIZE_DISKUSAGE.getKey(), "false");
        defaults.put(UserSetting.SCHEDULER_ACTIVE.getKey(), "false");
        defaults.put(UserSetting.SCHEDULER_TIME.getKey(), "20:00");
        defaults.put(UserSetting.BACKUP_ENABLE_VSS.getKey(), "true");
        defaults.put(UserSetting.EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED.getKey(), "false");
        defaults.put(UserSetting.JALVELIO_LOG_DEBUG.getKey(), "false");
        defaults.put(UserSetting.WIB_ALL_CRITICAL.getKey(), "false");
        defaults.put(UserSetting.WIB_DUMP_TARGET.getKey(), "");
        defaults.put(UserSetting.RESTORE_DEFAULT_PATH.getKey(), home);
        // BACKUP_ACCOUNT_LIMIT and BACKUP_EXCLUSION_FILTERS_SPEC have no default.
        defaults.put("dr.disk.backup.path", home);
        defaults.put("dr.disk.restore.path", home);
        defaults.put("server.settings.changeable", "false");
        defaults.put("application.memory", "512");
        stored = read(file);
    }

    public synchronized Map<String, String> getAll() {
        Map<String, String> all = new TreeMap<>(defaults);
        all.putAll(stored);
        all.putAll(read(profileFile));
        return all;
    }

    public String get(String key) {
        return getAll().get(key);
    }

    public String get(UserSetting setting) {
        return get(setting.getKey());
    }

    public Set<String> getProfiled() {
        return new TreeSet<>(read(profileFile).keySet());
    }

    /** Applies all values (null = back to default) or none: IllegalArgumentException names the refused setting. */
    public synchronized void update(Map<String, String> values) {
        Set<String> profiled = getProfiled();
        values.forEach((key, value) -> {
            if (profiled.contains(key)) {
                throw new IllegalArgumentException("The setting " + key + " is set by your administrator and cannot be changed.");
            }
            validate(key, value);
        });
        values.forEach(this::put);
        save();
    }

    /** The agent's own change: no checks. */
    public synchronized void set(String key, String value) {
        put(key, value);
        save();
    }

    private void put(String key, String value) {
        if (value == null) {
            stored.remove(key);
        } else {
            stored.put(key, value);
        }
    }

    private static void validate(String key, String value) {
        RangeValidator<Integer> range = null;
        for (UserSetting setting : UserSetting.values()) {
            if (setting.getKey().equals(key)) {
                range = setting.getValidator();
            }
        }
        if (range == null || value == null) {
            return;
        }
        try {
            int number = Integer.parseInt(value.trim());
            if (number >= range.min() && number <= range.max()) {
                return;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new IllegalArgumentException("The setting " + key + " must be a whole number from " + range.min()
                + " to " + range.max() + ", not \"" + value + "\".");
    }

    private static Map<String, String> read(File file) {
        Map<String, String> values = new TreeMap<>();
        if (file.isFile()) {
            try {
                AgentStub.JSON.readValue(file, new TypeReference<Map<String, Object>>() {
                }).forEach((key, value) -> {
                    if (value != null) {
                        values.put(key, String.valueOf(value));
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
        return values;
    }

    private void save() {
        try {
            AgentStub.save(file, stored);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }
}
