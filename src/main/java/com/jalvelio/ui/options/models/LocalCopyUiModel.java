/*
 * Reads the local copy settings, and whether local copy is supported, from the service. It also
 * lets the page validate the settings on the server and saves them on commit. getModel caches the
 * first GET, while setModel replaces the model and marks it for sending; commit sends only in that
 * case. It also answers the email page's questions about local copy through the LocalCopyModel
 * interface.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.pages.email.EmailPageModelContext;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * UI model for the local copy page
 */
public class LocalCopyUiModel extends AbstractUiModel implements EmailPageModelContext.LocalCopyModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCopyUiModel.class);

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private LocalCopyTransferModel model = null;
    private boolean modelSet = false; // only a model the page handed back is sent on commit

    public LocalCopyUiModel(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
    }

    /**
     * Any RestClientException, including a failed connection, is logged and reported as not
     * supported instead of propagating.
     */
    public boolean isSupported() {
        try {
            return restTemplate.getForObject(restEndPoint.getBaseUri() + "/localcopy/supported", Boolean.class);
        } catch (RestClientException ex) {
            LOGGER.warn("Failed to query API to determine if local copy is supported", ex);
            return  false;
        }
    }

    public LocalCopyTransferModel getModel() {
        if (model == null) {
            model = restTemplate.getForObject(restEndPoint.getBaseUri() + "/localcopy/model", LocalCopyTransferModel.class);
        }
        return model;
    }

    public void setModel(LocalCopyTransferModel model) {
        this.model = model;
        this.modelSet = true;
    }

    /**
     * The model is kept and modelSet is never reset, so after one setModel every later commit
     * sends the held model again.
     */
    void commit() {
        if (null == model || !modelSet) {
            return;
        }

        try {
            restTemplate.put(restEndPoint.getBaseUri() + "/localcopy/model", model);
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
            }
            // Any other client error becomes a RuntimeException carrying the server's parsed error
            // text as its message.
            throw new RuntimeException(parseErrorInfo(ex).getError(), ex);
        }
    }

    /**
     * Returns empty when nothing was loaded or the server accepted the model. A 417 response
     * returns its error text, and other client errors are thrown.
     */
    public Optional<String> validate() {
        if (model == null) {
            return Optional.empty();
        }

        try {
            restTemplate.postForObject(restEndPoint.getBaseUri() + "/localcopy/model/validate", model, String.class);
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                return Optional.of (parseErrorInfo(ex).getError());
            }
            throw new RuntimeException(parseErrorInfo(ex).getError(), ex);
        }
        return Optional.empty();
    }

    /**
     * Loads and caches the model on first use if the page has not loaded it yet.
     */
    @Override
    public boolean isLocalCopyEnabled() {
        return getModel().isEnabled();
    }

    /**
     * Nothing is cached here, so each call queries the service again.
     */
    @Override
    public boolean isLocalCopySupported() {
        return isSupported();
    }
}
