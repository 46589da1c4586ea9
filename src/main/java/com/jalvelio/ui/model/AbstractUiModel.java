package com.jalvelio.ui.model;

import com.jalvelio.dto.web.ErrorInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.web.client.HttpClientErrorException;

public abstract class AbstractUiModel {

    private final ObjectMapper objectMapper;

    protected AbstractUiModel(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /** The {@link ErrorInfo} body of a 4xx answer (the agent sends one with 417). */
    protected ErrorInfo parseErrorInfo(HttpClientErrorException ex) {
        return parseErrorInfo(objectMapper, ex);
    }

    /** The same for callers that are not models. */
    public static ErrorInfo parseErrorInfo(ObjectMapper objectMapper, HttpClientErrorException ex) {
        try {
            return objectMapper.readValue(ex.getResponseBodyAsString(), ErrorInfo.class);
        } catch (IOException e) {
            throw new RuntimeException(ex.getStatusCode().getReasonPhrase(), ex);
        }
    }
}
