/*
 * Settings for one notification type: whether it is on, when to notify (NotifyStrategy), and which
 * attachments to send. There is no public constructor, so both Jackson and code go through
 * Builder; withPrefix "" lets Jackson map each JSON property onto the builder's unprefixed setter
 * of the same name and then call build().
 */
package com.jalvelio.dto.email;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = NotificationModel.Builder.class)
public class NotificationModel {

    /**
     * Boxed, so an absent enabled stays null instead of false.
     */
    private final Boolean enabled;
    private final NotifyStrategy notify;
    private final AttachmentModel attachments;

    private NotificationModel(Builder builder) {
        this.enabled = builder.enabled;
        this.notify = builder.notify;
        this.attachments = builder.attachments;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public NotifyStrategy getNotify() {
        return notify;
    }

    public AttachmentModel getAttachments() {
        return attachments;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private Boolean enabled;
        private NotifyStrategy notify;
        private AttachmentModel attachments;

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder notify(NotifyStrategy notify) {
            this.notify = notify;
            return this;
        }

        public Builder attachments(AttachmentModel attachments) {
            this.attachments = attachments;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder afterwards does not alter a
         * model already built.
         */
        public NotificationModel build() {
            return new NotificationModel(this);
        }
    }
}
