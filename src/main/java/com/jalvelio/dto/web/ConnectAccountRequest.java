/*
 * Mutable bean with the data of an account connection request: server host and port, group name
 * and creation key, account name, password and encryption key, extra entries and an optional
 * proxy. Every field except extra starts unset and is filled through its setter.
 */
package com.jalvelio.dto.web;

import com.jalvelio.dto.proxy.ProxyModel;

import java.util.ArrayList;
import java.util.List;

public class ConnectAccountRequest {

    private String serverName;
    /**
     * A primitive, so an unset port reads as 0 rather than null.
     */
    private int serverPort;
    private String groupName;
    private String groupCreateKey;
    private String accountName;
    private String accountPassword;
    private String accountEncryptionKey;
    /**
     * Never null and never replaced: there is no setter, so its contents change only through the
     * list that getExtra returns.
     */
    private final List<Extra> extra = new ArrayList<>();
    /**
     * Null until setProxy is called.
     */
    private ProxyModel proxy;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCreateKey() {
        return groupCreateKey;
    }

    public void setGroupCreateKey(String groupCreateKey) {
        this.groupCreateKey = groupCreateKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getAccountEncryptionKey() {
        return accountEncryptionKey;
    }

    public void setAccountEncryptionKey(String accountEncryptionKey) {
        this.accountEncryptionKey = accountEncryptionKey;
    }

    // Mutable from construction on: callers add to it.
    public List<Extra> getExtra() {
        // Returns this request's own list, the same instance on every call, not a copy.
        return extra;
    }

    public ProxyModel getProxy() {
        return proxy;
    }

    public void setProxy(ProxyModel proxy) {
        this.proxy = proxy;
    }
}
