/*
 * Email notification settings: recipient, sender, mail server and port, a secure flag,
 * authentication, a per-NotificationType map of notification settings, and a version number.
 * Jackson creates it through the annotated constructor, while code goes through Builder, which
 * wraps its CredentialsModel in a new AuthenticationModel. The constructor replaces a null
 * authentication model and a null notification map with defaults, so getAuthenticationModel() and
 * getNotifications() never return null.
 */
package com.jalvelio.dto.email;

import com.jalvelio.dto.AuthenticationModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

// The credentials travel inside "authenticationModel" both ways; the builder sets them without a decryption error.
public class EmailNotificationModel {

    private final String to;
    private final String from;
    private final String server;
    /**
     * Boxed so that an absent port stays null rather than becoming 0.
     */
    @Nullable
    private final Integer port;
    private final boolean secure;
    private final AuthenticationModel authenticationModel;
    private final Map<NotificationType, NotificationModel> notifications;
    @JsonProperty
    private final int version;

    @JsonCreator
    public EmailNotificationModel(@JsonProperty("to") String to, @JsonProperty("from") String from,
            @JsonProperty("server") String server, @JsonProperty("port") @Nullable Integer port,
            @JsonProperty("secure") boolean secure,
            @JsonProperty("authenticationModel") AuthenticationModel authenticationModel,
            @JsonProperty("notifications") Map<NotificationType, NotificationModel> notifications,
            @JsonProperty("version") int version) {
        this.to = to;
        this.from = from;
        this.server = server;
        this.port = port;
        this.secure = secure;
        // A missing authenticationModel becomes one holding null credentials and false, so callers
        // never need a null check.
        this.authenticationModel =
                authenticationModel == null ? new AuthenticationModel(null, false) : authenticationModel;
        // Missing notifications become an empty map, and any other map becomes an immutable copy;
        // ImmutableMap.copyOf throws on a null key or value.
        this.notifications = notifications == null ? ImmutableMap.of() : ImmutableMap.copyOf(notifications);
        this.version = version;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getServer() {
        return server;
    }

    @Nullable
    public Integer getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public Map<NotificationType, NotificationModel> getNotifications() {
        return notifications;
    }

    /**
     * Fields that are never set keep Java defaults: null strings and port, secure false, version
     * 0, and null notifications, which the constructor turns into an empty map.
     */
    public static class Builder {

        private String to;
        private String from;
        private String server;
        private Integer port;
        private boolean secure;
        private CredentialsModel credentials;
        private Map<NotificationType, NotificationModel> notifications;
        private int version;

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder server(String server) {
            this.server = server;
            return this;
        }

        public Builder port(@Nullable Integer port) {
            this.port = port;
            return this;
        }

        public Builder secure(boolean secure) {
            this.secure = secure;
            return this;
        }

        /**
         * A null here still yields an AuthenticationModel, one built with null credentials.
         */
        public Builder credentials(@Nullable CredentialsModel credentials) {
            this.credentials = credentials;
            return this;
        }

        public Builder notifications(Map<NotificationType, NotificationModel> notifications) {
            this.notifications = notifications;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        /**
         * Always creates a fresh AuthenticationModel from the credentials with false as its second
         * argument; the builder has no way to pass any other value there.
         */
        public EmailNotificationModel build() {
            return new EmailNotificationModel(to, from, server, port, secure,
                    new AuthenticationModel(credentials, false), notifications, version);
        }
    }
}
