package com.jalvelio.ui.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Edits kept here until {@link #commit()} sends them in one PUT; reads see them first. Only values that differ
 * from the agent's are sent: the pages set every control on save, profiled ones included, and the agent refuses
 * any write of a profiled key.
 */
class RestUiSettingsTransaction extends StringUiSettings implements UiSettingsTransaction {

    private final RestUiSettings settings;
    private final Map<String, String> pending = new HashMap<>();

    RestUiSettingsTransaction(RestUiSettings settings) {
        this.settings = settings;
    }

    @Override
    public synchronized String getString(String key) {
        return pending.containsKey(key) ? pending.get(key) : settings.getString(key);
    }

    @Override
    public synchronized void setString(String key, String value) {
        pending.put(key, value);
    }

    @Override
    public boolean isProfiled(String key) {
        return settings.isProfiled(key);
    }

    @Override
    public synchronized void commit() {
        Map<String, String> changed = new HashMap<>();
        pending.forEach((key, value) -> {
            if (!Objects.equals(value, settings.getString(key))) {
                changed.put(key, value);
            }
        });
        if (!changed.isEmpty()) {
            settings.put(changed);
        }
        pending.clear();
    }

    @Override
    public synchronized void reload() {
        pending.clear();
        settings.invalidate();
    }
}
