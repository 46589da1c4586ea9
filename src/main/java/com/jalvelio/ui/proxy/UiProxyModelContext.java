/*
 * Supplies the proxy section with the ProxyModel it edits. UiProxyViewController reads the model
 * to fill the view and writes the view's edits back into it. The model holds six settings and a
 * modified flag. A setter raises the flag when the new value differs from the stored one, and
 * nothing in the model lowers it again.
 */
package com.jalvelio.ui.proxy;

import java.util.Objects;

/**
 * Gives the proxy section its model.
 */
public interface UiProxyModelContext {

    /**
     * UiProxyViewController calls this on each load() and saveToUiModel(), and both work on
     * whatever instance it returns.
     */
    ProxyModel proxyModel();

    /** The editable proxy settings; a setter that changes a value marks the model modified. */
    final class ProxyModel {

        private boolean enabled;
        private String host;
        private int port;
        private boolean authentication;
        private String username;
        private String password;
        /**
         * Starts false from the constructor and, through |=, stays true once any setter changed a
         * value, even if a later call restores that value. For example, setting port 8080 to 3128
         * and then back to 8080 still leaves the model modified.
         */
        private boolean modified;

        public ProxyModel(boolean enabled, String host, int port, boolean authentication, String username, String password) {
            this.enabled = enabled;
            this.host = host;
            this.port = port;
            this.authentication = authentication;
            this.username = username;
            this.password = password;
        }

        public boolean isModified() {
            return modified;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            modified |= this.enabled != enabled;
            this.enabled = enabled;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            // Objects.equals treats null to null as no change, but null to an empty string as a
            // change.
            modified |= !Objects.equals(this.host, host);
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            modified |= this.port != port;
            this.port = port;
        }

        /** True when the proxy asks for a user name and password. */
        public boolean isAuthentication() {
            return authentication;
        }

        public void setAuthentication(boolean authentication) {
            modified |= this.authentication != authentication;
            this.authentication = authentication;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            modified |= !Objects.equals(this.username, username);
            this.username = username;
        }

        /** @return null for the password the agent keeps and does not send */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            modified |= !Objects.equals(this.password, password);
            this.password = password;
        }

        @Override
        public String toString() {
            // The password is masked so that logging the model does not reveal it.
            return "ProxyModel{enabled=" + enabled + ", host=" + host + ", port=" + port + ", authentication="
                    + authentication + ", username=" + username + ", password=***, modified=" + modified + '}';
        }
    }
}
