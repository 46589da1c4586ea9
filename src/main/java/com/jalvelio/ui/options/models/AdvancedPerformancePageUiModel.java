/*
 * Holds the service settings fetched on first access and writes them back with a PUT on commit.
 * getModel caches the result of the GET, and setModel can replace it. commit sends whatever model
 * is held and does nothing if neither method has been called.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.dto.service.ServiceSettingsTransferModel;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class AdvancedPerformancePageUiModel extends AbstractUiModel {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private ServiceSettingsTransferModel model;

    public AdvancedPerformancePageUiModel(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
    }

    public ServiceSettingsTransferModel getModel() {
        if (model == null) {
            model = restTemplate.getForObject(restEndPoint.getBaseUri() + "/service/settings", ServiceSettingsTransferModel.class);
        }
        return model;
    }

    public void setModel(ServiceSettingsTransferModel model) {
        this.model = model;
    }

    void commit() {
        if (null == model) {
            return;
        }

        try {
            restTemplate.put(restEndPoint.getBaseUri() + "/service/settings", model);
        } catch (HttpClientErrorException ex) {
            // A 417 Expectation Failed response carries error details, which the inherited
            // parseErrorInfo turns into a CouldNotSaveOptionsException. Any other client error
            // becomes a RuntimeException whose message is the status's reason phrase.
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
            }
            throw new RuntimeException(ex.getStatusCode().getReasonPhrase(), ex);
        }
    }
}
