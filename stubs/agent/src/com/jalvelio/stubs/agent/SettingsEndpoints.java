// Part of the stand-in for the backup agent service: GET/PUT /settings, GET /settings/profiled.
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

class SettingsEndpoints {

    private final Settings settings;

    SettingsEndpoints(Settings settings) {
        this.settings = settings;
    }

    void register(Router router) {
        router.get("/settings", request -> settings.getAll());
        router.get("/settings/profiled", request -> settings.getProfiled());
        router.put("/settings", request -> {
            Map<String, String> values = new LinkedHashMap<>();
            request.body(new TypeReference<Map<String, Object>>() {
            }).forEach((key, value) -> values.put(key, value == null ? null : String.valueOf(value)));
            try {
                settings.update(values);
            } catch (IllegalArgumentException e) {
                throw HttpError.invalid("Settings not saved", e.getMessage());
            }
            return null;
        });
    }
}
