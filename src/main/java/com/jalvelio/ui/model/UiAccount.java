/*
 * Asks the agent for the backup account it is set up with, using the shared RestTemplate and the
 * base URI from RestEndPoint; isConnected() only checks whether that request found an account.
 */
package com.jalvelio.ui.model;

import com.jalvelio.dto.account.AccountDto;
import com.jalvelio.ui.rest.RestEndPoint;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/** The backup account the agent is set up with ({@code GET /account}: 200 with the record, 404 when none). */
@Component
public class UiAccount {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;

    @Autowired
    UiAccount(RestEndPoint restEndPoint, RestTemplate restTemplate) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
    }

    public Optional<AccountDto> getInfo() {
        try {
            // A 200 with an empty body also yields empty, through ofNullable; errors other than
            // 404 reach the caller.
            return Optional.ofNullable(restTemplate.getForObject(restEndPoint.getBaseUri() + "/account", AccountDto.class));
        } catch (HttpClientErrorException.NotFound e) {
            return Optional.empty();
        }
    }

    /**
     * Each call sends a new request; no answer is cached.
     */
    public boolean isConnected() {
        return getInfo().isPresent();
    }
}
