/*
 * Wraps the agent's restore endpoints and the locally kept default restore folder for
 * RestorePanel, which calls it inside its background requests. The default folder lives in
 * ConnectedUiSettings, through RestoreDefaultPathSetting, and not on the agent.
 */
package com.jalvelio.ui.restore;

import com.jalvelio.dto.restore.RestoreRequest;
import com.jalvelio.dto.restore.RestoreSource;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.RestoreDefaultPathSetting;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/** The agent's side of the My Backups tab (blocking calls: use off the EDT). */
class RestoreModel extends AbstractUiModel {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final ConnectedUiSettings settings;
    private final RestoreDefaultPathSetting defaultPathSetting;

    RestoreModel(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper,
            ConnectedUiSettings settings, RestoreDefaultPathSetting defaultPathSetting) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.settings = settings;
        this.defaultPathSetting = defaultPathSetting;
    }

    List<RestoreSource> getSources() {
        // Arrays.asList gives a fixed-size list backed by the JSON array, so callers cannot add or
        // remove entries.
        return Arrays.asList(restTemplate.getForObject(restEndPoint.getBaseUri() + "/restore/files", RestoreSource[].class));
    }

    /** The restore task's id; a refusal throws with the agent's message. */
    String startRestore(RestoreRequest request) {
        try {
            return restTemplate.postForObject(restEndPoint.getBaseUri() + "/restore", request, String.class);
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                // A 417 becomes an IllegalArgumentException whose message is the agent's error
                // text, which RestorePanel shows in its failure dialog. Other client errors
                // propagate unchanged.
                throw new IllegalArgumentException(parseErrorInfo(ex).getError(), ex);
            }
            throw ex;
        }
    }

    String getDefaultPath() {
        // Read from the settings on each call; RestorePanel asks only while its folder field is
        // empty.
        return defaultPathSetting.getValue(settings);
    }

    void setDefaultPath(String path) {
        // RestorePanel stores a folder here only after the agent has accepted a restore into it.
        defaultPathSetting.setValue(settings, path);
    }
}
