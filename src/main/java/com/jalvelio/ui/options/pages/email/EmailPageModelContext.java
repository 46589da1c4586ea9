/*
 * Declares what the email page reads and writes, so EmailPage and EmailPageController work against
 * these interfaces rather than a concrete store. emailPageModel() is fetched on each controller
 * load, and localCopyModel() is read both when loading and when enabling controls.
 */
package com.jalvelio.ui.options.pages.email;

import com.jalvelio.dto.email.AttachmentType;
import com.jalvelio.dto.email.EmailNotificationModel;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.dto.email.NotifyStrategy;

import java.util.Optional;

/**
 * Provides context as well as an agnostic model definition for use with
 * EmailPage and EmailPageController components.
 */
public interface EmailPageModelContext
{
    EmailPageModel emailPageModel();
    LocalCopyModel localCopyModel();

    interface LocalCopyModel {
        boolean isLocalCopyEnabled();
        /**
         * Both this and isLocalCopyEnabled() must hold for the controller to report local copy as
         * enabled.
         */
        boolean isLocalCopySupported();
    }

    interface EmailPageModel {
        String getSmtp();
        void setSmtp(String smtp);

        Integer getPort();
        void setPort(Integer port);

        boolean getTls();
        void setTls(boolean tls);

        String getFrom();
        void setFrom(String from);

        String getRecipients();
        void setRecipients(String recipients);

        void setNotifyStrategy(NotifyStrategy strategy);
        NotifyStrategy getNotifyStrategy();

        boolean isSelected(NotificationType notificationType);
        void setSelected(NotificationType notificationType, boolean selected);

        boolean getSendAttachment();
        void setSendAttachment(boolean sendAttachment);

        boolean getUseAuth();
        void setUseAuth(boolean useAuth);

        Optional<String> getUserName();
        void setUserName(String userName);

        /**
         * An empty result makes the controller compare against its placeholder password and skip
         * the password check.
         */
        Optional<String> getPassword();
        void setPassword(String password);

        AttachmentType getAttachmentType();
        void setAttachmentType(AttachmentType attachmentType);
        boolean notificationSelectionIsPresent();
        /**
         * Called when a test worker is constructed, giving it the object it posts to the test
         * endpoint.
         */
        EmailNotificationModel createEmailNotificationTransferModel();
        /**
         * When true, the controller reports decryptionError and marks authentication as in use.
         */
        boolean hasAuthDecryptError();
    }
}
