/*
 * Loads the email notification settings from the service once, exposes them through an editable
 * page model, and posts them back only when an edit changed a value. emailPageModel builds
 * EmailPageModelImpl lazily from a GET. Its setters go through modify, which sets a sticky
 * modified flag. commit reads that flag, posts a freshly built transfer model and drops the cache,
 * so the next access refetches. The local copy model is passed in and handed out unchanged, so the
 * email page can query it.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.dto.AuthenticationModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.email.AttachmentModel;
import com.jalvelio.dto.email.AttachmentType;
import com.jalvelio.dto.email.EmailNotificationModel;
import com.jalvelio.dto.email.NotificationModel;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.dto.email.NotifyStrategy;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.pages.email.EmailPageModelContext;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Serves as the model for the Email page
 */
public class EmailUiModel extends AbstractUiModel implements EmailPageModelContext {
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final EmailPageModelContext.LocalCopyModel localCopyModel;
    /**
     * Null until the first emailPageModel call and again after a successful commit; commit treats
     * null as nothing loaded.
     */
    private EmailPageModelImpl emailModel;

    public EmailUiModel(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper, LocalCopyModel localCopyModel) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.localCopyModel = localCopyModel;
    }

    /**
     * Returns the same cached instance on each call, so edits made through any caller accumulate
     * in one object until commit.
     */
    @Override
    public EmailPageModel emailPageModel() {
        if (emailModel == null) {
            emailModel = new EmailPageModelImpl(getEmailTransferModelFromService());
        }
        return emailModel;
    }

    @Override
    public LocalCopyModel localCopyModel() {
        return localCopyModel;
    }

    /**
     * An unmodified model stays cached, and only a successful post clears it.
     */
    public void commit() {
        if (emailModel != null && emailModel.isModified()) {
            try {
                restTemplate.postForObject(
                        restEndPoint.getBaseUri() + "/notifications/email",
                        emailModel.createEmailNotificationTransferModel(),
                        HttpStatus.class);
            } catch (HttpClientErrorException ex) {
                // Only client (4xx) errors are converted here. The exception is thrown before
                // emailModel is cleared, so the user's edits survive a failed save and can be sent
                // again.
                throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
            }
            emailModel = null;
        }
    }

    /**
     * Plain GET with no caching or error handling, so any RestTemplate exception reaches the
     * caller of emailPageModel.
     */
    EmailNotificationModel getEmailTransferModelFromService() {

        return restTemplate.getForObject(
                restEndPoint.getBaseUri() + "/notifications/email",
                EmailNotificationModel.class);
    }

    /**
     * The implementation details of the model. A notification of any change to the model is determined by inspecting if the model is marked as
     * modified. All field-level changes must be done using the setters, as otherwise isModified will return incorrect results.
     */
    static class EmailPageModelImpl implements EmailPageModel {
        /**
         * Authentication settings from the service. useAuth starts true only when credentials were
         * supplied. The decryption-error flag is kept separately for hasAuthDecryptError.
         */
        private static class AuthData {
            boolean useAuth = false;
            String userName;
            String password;
            boolean decryptErrorPresent;

            AuthData(AuthenticationModel authModel)
            {
                decryptErrorPresent = authModel.isDecryptionError();

                Optional<CredentialsModel> credentials = authModel.getCredentials();
                if (credentials.isPresent()) {
                    useAuth = true;
                    userName = credentials.get().getUsername();
                    password = credentials.get().getPassword();
                }
            }
        }
        /**
         * One selection flag per notification type, plus a single strategy and attachment setup.
         * The BACKUP entry supplies that setup, and createNotifyTransferModel later copies it to
         * every type.
         */
        private static class NotificationData {
            private final Map<NotificationType, Boolean> notificationTypeSelectionMap = new HashMap<>();
            private AttachmentType attachmentType;
            private NotifyStrategy notifyStrategy;
            private boolean sendAttachment;

            NotificationData(Map<NotificationType, NotificationModel> notificationModelMap) {
                NotificationModel backupNotifyModel = notificationModelMap.get(NotificationType.BACKUP);
                notifyStrategy = backupNotifyModel.getNotify();
                AttachmentModel attachments = backupNotifyModel.getAttachments();
                sendAttachment = attachments.isEnabled();
                attachmentType = extractAttachmentType(attachments.getFiles());
                // Every type in the incoming map has its enabled flag recorded, so the selection
                // map starts with exactly the types the service returned.
                notificationModelMap.forEach((type, model) -> {
                    notificationTypeSelectionMap.put(type, model.getEnabled());
                });
            }

            /**
             * Only the first listed type is kept, and an empty list falls back to SUMMARY. For
             * example, an empty list gives SUMMARY, while a list starting with DETAILED would give
             * DETAILED.
             */
            private static AttachmentType extractAttachmentType(List<AttachmentType> files) {
                return files.isEmpty() ? AttachmentType.SUMMARY : files.get(0);
            }
        }

        /**
         * Once true, the flag is never reset: changing a value and then setting it back still
         * counts as modified.
         */
        boolean isModified() {
            return modified;
        }

        boolean modified = false;
        String smtp;
        Integer port;
        boolean tls;
        String from;
        String recipients;
        NotificationData notificationData;
        AuthData authData;

        EmailPageModelImpl(EmailNotificationModel emailDto) {
            smtp = emailDto.getServer();
            port = emailDto.getPort();
            tls = emailDto.isSecure();
            from = emailDto.getFrom();
            recipients = emailDto.getTo();
            notificationData = new NotificationData(emailDto.getNotifications());
            authData = new AuthData(emailDto.getAuthenticationModel());
        }

        @CheckReturnValue
        private <T> T modify(T oldValue, T value) {
            if (!Objects.equals(oldValue, value)) {
                modified = true;
                return value;
            }
            return oldValue;
        }

        @Override
        public String getSmtp() {
            return smtp;
        }

        @Override
        public void setSmtp(String smtp) {
            this.smtp = modify(this.smtp, smtp);
        }

        @Override
        public Integer getPort() {
            return port;
        }

        @Override
        public void setPort(@Nullable Integer port) {
            this.port = modify(this.port, port);
        }

        @Override
        public boolean getTls() {
            return tls;
        }

        @Override
        public void setTls(boolean tls) {
            // Both booleans are boxed for modify, so Objects.equals compares them by value.
            this.tls = modify(this.tls, tls);
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public void setFrom(String from) {
            this.from = modify(this.from, from);
        }

        @Override
        public String getRecipients() {
            return recipients;
        }

        @Override
        public void setRecipients(String recipients) {
            this.recipients = modify(this.recipients, recipients);
        }

        @Override
        public NotifyStrategy getNotifyStrategy() {
            return notificationData.notifyStrategy;
        }

        @Override
        public void setNotifyStrategy(NotifyStrategy strategy) {
            notificationData.notifyStrategy = modify(notificationData.notifyStrategy, strategy);
        }

        @Override
        public boolean isSelected(NotificationType nt) {
            // A type missing from the map reads as not selected.
            return Optional.ofNullable(notificationData.notificationTypeSelectionMap.get(nt)).orElse(false);
        }

        @Override
        public void setSelected(NotificationType nt, boolean value) {
            // For a type absent from the map, the old value is null, so even setSelected(nt,
            // false) counts as a change and adds nt with false.
            notificationData.notificationTypeSelectionMap.put(nt, modify(notificationData.notificationTypeSelectionMap.get(nt), value));
        }

        @Override
        public boolean getSendAttachment() {
            return notificationData.sendAttachment;
        }

        @Override
        public void setSendAttachment(boolean sendAttachment) {
            notificationData.sendAttachment = modify(notificationData.sendAttachment, sendAttachment);
        }

        @Override
        public boolean getUseAuth() {
            return authData.useAuth;
        }

        @Override
        public void setUseAuth(boolean useAuth) {
            authData.useAuth = modify(authData.useAuth, useAuth);
        }

        @Override
        public Optional<String> getUserName() {
            // A null user name, as left when no credentials came in, reads as empty; the same
            // holds for the password below.
            return Optional.ofNullable(authData.userName);
        }

        @Override
        public void setUserName(String userName) {
            authData.userName = modify(authData.userName, userName);
        }

        @Override
        public Optional<String> getPassword() {
            return Optional.ofNullable(authData.password);
        }

        @Override
        public void setPassword(String password) {
            authData.password = modify(authData.password, password);
        }

        @Override
        public AttachmentType getAttachmentType() {
            return notificationData.attachmentType;
        }

        @Override
        public void setAttachmentType(AttachmentType type) {
            notificationData.attachmentType = modify(notificationData.attachmentType, type);
        }

        @Override
        public boolean notificationSelectionIsPresent() {
            return notificationData.notificationTypeSelectionMap.containsValue(true);
        }

        @Override
        public boolean hasAuthDecryptError() {
            return authData.decryptErrorPresent;
        }

        @Override
        public EmailNotificationModel createEmailNotificationTransferModel() {
            // Rebuilds the whole transfer object from the current field values. Credentials are
            // null unless useAuth is set.
            return new EmailNotificationModel.Builder()
                    .to(recipients)
                    .from(from)
                    .server(smtp)
                    .port(port)
                    .secure(tls)
                    .credentials(createCredentialsTransferModel())
                    .notifications(createNotifyTransferModel())
                    .version(1)
                    .build();
        }

        /**
         * Builds one entry per type in the selection map. Each entry has its own enabled flag but
         * the same strategy, send-attachment flag and single attachment type. For example, with
         * BACKUP selected and another type not, both entries carry identical attachment settings
         * and differ only in enabled.
         */
        private Map<NotificationType, NotificationModel> createNotifyTransferModel() {
            Map<NotificationType, NotificationModel> notifyModelMap = new HashMap<>();
            notificationData.notificationTypeSelectionMap.forEach((type, selected) -> {
                NotificationModel model = new NotificationModel.Builder()
                        .enabled(selected)
                        .notify(getNotifyStrategy())
                        .attachments(new AttachmentModel(getSendAttachment(), Collections.singletonList(getAttachmentType())))
                        .build();
                notifyModelMap.put(type, model);
            });

            return notifyModelMap;
        }

        private CredentialsModel createCredentialsTransferModel() {
            CredentialsModel credentialsModel = null;
            // When authentication is off, the stored user name and password are left out of the
            // request, though they remain in authData.
            if (authData.useAuth) {
                credentialsModel = new CredentialsModel(authData.userName, authData.password);
            }
            return credentialsModel;
        }
    }
}
