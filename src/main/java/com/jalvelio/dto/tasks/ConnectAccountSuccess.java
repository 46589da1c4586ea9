/*
 * Success result of connecting an account, carrying an account limit and a registered flag,
 * created by Jackson through the annotated constructor.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConnectAccountSuccess extends TaskSuccessResult {

    /**
     * Stored as sent, with no check on its value.
     */
    private final long accountLimit;
    private final boolean accountRegistered;

    @JsonCreator
    public ConnectAccountSuccess(@JsonProperty("accountLimit") long accountLimit,
            @JsonProperty("accountRegistered") boolean accountRegistered) {
        this.accountLimit = accountLimit;
        this.accountRegistered = accountRegistered;
    }

    public long getAccountLimit() {
        return accountLimit;
    }

    public boolean isAccountRegistered() {
        return accountRegistered;
    }
}
