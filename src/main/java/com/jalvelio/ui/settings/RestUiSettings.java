/*
 * Settings backed by the agent's REST API, with two lazily loaded caches: all values and the set
 * of profiled keys. Reads fill a cache on first use under the object lock. Every put, including a
 * single setString, sends a PUT and then clears both caches, whether or not it succeeds.
 * beginTransaction also clears them, so a transaction starts from values fetched fresh from the
 * agent.
 */
package com.jalvelio.ui.settings;

import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The agent's settings ({@code GET/PUT /settings}, {@code GET /settings/profiled}), cached until a write or a
 * transaction's commit or reload.
 */
@Component
public class RestUiSettings extends StringUiSettings implements ConnectedUiSettings {

    /**
     * The type token keeps the generic Map type so exchange can bind the JSON body to it.
     */
    private static final ParameterizedTypeReference<Map<String, String>> VALUES =
            new ParameterizedTypeReference<Map<String, String>>() {};

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final ObjectMapper objectMapper;

    /**
     * Null means not loaded yet; the next getString fetches it again.
     */
    private Map<String, String> values;
    private Set<String> profiled;

    @Autowired
    public RestUiSettings(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.objectMapper = objectMapper;
    }

    @Override
    public synchronized String getString(String key) {
        if (values == null) {
            Map<String, String> read = restTemplate.exchange(url(), HttpMethod.GET, null, VALUES).getBody();
            // A missing body becomes an empty map, so every key reads null until the next
            // invalidate.
            values = read == null ? Collections.emptyMap() : read;
        }
        return values.get(key);
    }

    @Override
    public void setString(String key, String value) {
        // A single edit is sent as a one-entry map through the same PUT as a transaction.
        put(Collections.singletonMap(key, value));
    }

    @Override
    public synchronized boolean isProfiled(String key) {
        if (profiled == null) {
            String[] keys = restTemplate.getForObject(url() + "/profiled", String[].class);
            // A missing body counts as no profiled keys.
            profiled = keys == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(keys));
        }
        return profiled.contains(key);
    }

    @Override
    public synchronized UiSettingsTransaction beginTransaction() {
        // Dropping the caches first means the transaction reads current agent values, not ones
        // cached earlier.
        invalidate();
        return new RestUiSettingsTransaction(this);
    }

    /** Applies all edits or none; a refusal (417) throws {@link CouldNotSaveOptionsException}. */
    synchronized void put(Map<String, String> edits) {
        try {
            restTemplate.put(url(), edits);
        } catch (HttpClientErrorException ex) {
            // Only 417 becomes CouldNotSaveOptionsException, built from the error body; any other
            // client error is rethrown unchanged.
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                throw new CouldNotSaveOptionsException(AbstractUiModel.parseErrorInfo(objectMapper, ex));
            }
            throw ex;
        } finally {
            // Clears the caches even when the PUT fails, because part of the edits may or may not
            // have been applied.
            invalidate();
        }
    }

    synchronized void invalidate() {
        values = null;
        profiled = null;
    }

    private String url() {
        return restEndPoint.getBaseUri() + "/settings";
    }
}
