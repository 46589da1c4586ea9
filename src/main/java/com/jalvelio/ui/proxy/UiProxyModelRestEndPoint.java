/*
 * Reads and writes the agent's proxy settings as the GUI's ProxyModel, converting through
 * UiProxyModelDtoTranslator in both directions.
 */
package com.jalvelio.ui.proxy;

import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.proxy.UiProxyModelContext.ProxyModel;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/** The agent's proxy settings, {@code GET/PUT /proxy}; a refusal (417) throws {@link CouldNotSaveOptionsException}. */
@Component
public class UiProxyModelRestEndPoint extends AbstractUiModel {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiProxyModelDtoTranslator translator;

    @Autowired
    public UiProxyModelRestEndPoint(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper,
            UiProxyModelDtoTranslator translator) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.translator = translator;
    }

    public ProxyModel get() {
        // Returns a new ProxyModel on each call, with modified false, so edits are tracked from
        // this reading.
        return translator.translateFromDto(restTemplate.getForObject(url(), com.jalvelio.dto.proxy.ProxyModel.class));
    }

    public void put(ProxyModel proxy) {
        try {
            // The translator drops the user name and password when authentication is off, and
            // trims the host and the user name.
            restTemplate.put(url(), translator.translateToDto(proxy));
        } catch (HttpClientErrorException ex) {
            // Only a 417 is parsed as an ErrorInfo body. Other client errors are rethrown
            // unchanged, and an unreadable body ends in parseErrorInfo's RuntimeException instead.
            if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
                throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
            }
            throw ex;
        }
    }

    private String url() {
        return restEndPoint.getBaseUri() + "/proxy";
    }
}
