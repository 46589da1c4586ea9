/*
 * Fetches the agent's features model with one REST GET to the base URI plus "/features". Before
 * the request it runs the UiPreconditions background-thread check, so the blocking HTTP call is
 * guarded by the same rule every time.
 */
package com.jalvelio.ui.features;

import com.jalvelio.dto.features.FeaturesModel;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.rest.RestEndPoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/** The agent's application features and what is selected in them for backup ({@code GET /features}). */
@Component
public class FeaturesUiService {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiPreconditions uiPreconditions;

    @Autowired
    public FeaturesUiService(RestEndPoint restEndPoint, RestTemplate restTemplate, UiPreconditions uiPreconditions) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.uiPreconditions = uiPreconditions;
    }

    public FeaturesModel getFeatures() {
        // Runs before the request, so a caller the check rejects sends nothing to the agent.
        uiPreconditions.checkBackgroundThread();
        // RestTemplate maps the body to FeaturesModel; with its default error handler an HTTP
        // error status throws a RestClientException subclass instead of returning.
        return restTemplate.getForObject(restEndPoint.getBaseUri() + "/features", FeaturesModel.class);
    }
}
