/*
 * Immutable account record bound from JSON through the annotated constructor. Properties the class
 * does not name are skipped, so extra fields in the response don't make binding fail.
 */
package com.jalvelio.dto.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

// The agent's account record (GET /account); accountLimit in bytes.
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDto {

    /**
     * Names and host names are kept as received; a property missing from the JSON leaves its field
     * null.
     */
    private final String accountName;
    private final String groupName;
    private final String accountServerName;
    /**
     * Ports are plain ints, so a port absent from the JSON arrives as 0.
     */
    private final int accountServerPort;
    private final String storageServerName;
    private final int storageServerPort;
    /**
     * Held as a long so that limits above 2 GiB fit. When absent from the JSON, it binds to 0.
     */
    private final long accountLimit;

    /**
     * Every parameter names its JSON property explicitly, so renaming a Java parameter does not
     * change what is read.
     */
    @JsonCreator
    public AccountDto(@JsonProperty("accountName") String accountName,
            @JsonProperty("groupName") String groupName,
            @JsonProperty("accountServerName") String accountServerName,
            @JsonProperty("accountServerPort") int accountServerPort,
            @JsonProperty("storageServerName") String storageServerName,
            @JsonProperty("storageServerPort") int storageServerPort,
            @JsonProperty("accountLimit") long accountLimit) {
        this.accountName = accountName;
        this.groupName = groupName;
        this.accountServerName = accountServerName;
        this.accountServerPort = accountServerPort;
        this.storageServerName = storageServerName;
        this.storageServerPort = storageServerPort;
        this.accountLimit = accountLimit;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAccountServerName() {
        return accountServerName;
    }

    public int getAccountServerPort() {
        return accountServerPort;
    }

    public String getStorageServerName() {
        return storageServerName;
    }

    public int getStorageServerPort() {
        return storageServerPort;
    }

    /**
     * A raw byte count; BytesToSize.format can turn it into text such as "1.5 GB".
     */
    public long getAccountLimit() {
        return accountLimit;
    }
}
