// Part of the stand-in for the backup agent service: /notifications/email (settings, test message into outbox/).
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.jalvelio.dto.AuthenticationModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.email.AttachmentModel;
import com.jalvelio.dto.email.AttachmentType;
import com.jalvelio.dto.email.EmailNotificationModel;
import com.jalvelio.dto.email.NotificationModel;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.dto.email.NotifyStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Stored in email.json (the SMTP password too); GET never returns the password, a POST without one keeps it. */
class EmailEndpoints {

    private static final String TITLE = "Email notifications";
    private static final TextNode OK = TextNode.valueOf("OK"); // read by the GUI as HttpStatus.OK

    private final File file;
    private final File outbox;

    EmailEndpoints(File stateDir) {
        file = new File(stateDir, "email.json");
        outbox = new File(stateDir, "outbox");
    }

    void register(Router router) {
        router.get("/notifications/email", request -> {
            EmailNotificationModel model = load();
            CredentialsModel credentials = model.getAuthenticationModel().getCredentials().orElse(null);
            return copy(model, credentials == null ? null : new CredentialsModel(credentials.getUsername()));
        });
        router.post("/notifications/email", request -> {
            EmailNotificationModel model = withStoredPassword(request.body(EmailNotificationModel.class));
            if (model.getNotifications().values().stream().anyMatch(n -> Boolean.TRUE.equals(n.getEnabled()))) {
                check(model);
            }
            AgentStub.save(file, model);
            return OK;
        });
        router.post("/notifications/email/test", request -> {
            EmailNotificationModel model = withStoredPassword(request.body(EmailNotificationModel.class));
            check(model);
            try {
                InetAddress.getByName(model.getServer().trim());
            } catch (UnknownHostException e) {
                throw HttpError.invalid(TITLE, "The SMTP server \"" + model.getServer() + "\" cannot be found.");
            }
            send(model);
            return OK;
        });
    }

    private EmailNotificationModel load() throws IOException {
        EmailNotificationModel model = AgentStub.load(file, EmailNotificationModel.class,
                new EmailNotificationModel("", "", "", 25, false, null, null, 1));
        Map<NotificationType, NotificationModel> notifications = new EnumMap<>(NotificationType.class);
        for (NotificationType type : NotificationType.values()) {
            notifications.put(type, new NotificationModel.Builder().enabled(false).notify(NotifyStrategy.ALWAYS)
                    .attachments(new AttachmentModel(false, List.of(AttachmentType.SUMMARY))).build());
        }
        notifications.putAll(model.getNotifications());
        return new EmailNotificationModel(model.getTo(), model.getFrom(), model.getServer(), model.getPort(),
                model.isSecure(), model.getAuthenticationModel(), notifications, 1);
    }

    private static EmailNotificationModel copy(EmailNotificationModel model, CredentialsModel credentials) {
        return new EmailNotificationModel(model.getTo(), model.getFrom(), model.getServer(), model.getPort(),
                model.isSecure(), new AuthenticationModel(credentials, model.getAuthenticationModel().isDecryptionError()),
                model.getNotifications(), 1);
    }

    /** A user name without password keeps the stored password of that user. */
    private EmailNotificationModel withStoredPassword(EmailNotificationModel model) throws IOException {
        CredentialsModel given = model.getAuthenticationModel().getCredentials().orElse(null);
        if (given == null || given.getPassword() != null) {
            return model;
        }
        CredentialsModel stored = load().getAuthenticationModel().getCredentials().orElse(null);
        if (stored != null && given.getUsername() != null && given.getUsername().equals(stored.getUsername())) {
            return copy(model, stored);
        }
        return model;
    }

    private static void check(EmailNotificationModel model) {
        List<String> problems = new ArrayList<>();
        List<String> recipients = recipients(model.getTo());
        if (recipients.isEmpty()) {
            problems.add("Enter at least one recipient address.");
        }
        recipients.forEach(address -> checkAddress(address, problems));
        if (Strings.isNullOrEmpty(model.getFrom())) {
            problems.add("Enter the sender address.");
        } else {
            checkAddress(model.getFrom(), problems);
        }
        if (Strings.isNullOrEmpty(model.getServer()) || model.getServer().isBlank()) {
            problems.add("Enter the SMTP server.");
        }
        if (model.getPort() == null || model.getPort() < 1 || model.getPort() > 65535) {
            problems.add("The SMTP port must be a number from 1 to 65535.");
        }
        model.getAuthenticationModel().getCredentials().ifPresent(credentials -> {
            if (Strings.isNullOrEmpty(credentials.getUsername())) {
                problems.add("Enter the user name for the SMTP server.");
            }
            if (Strings.isNullOrEmpty(credentials.getPassword())) {
                problems.add("Enter the password for the SMTP server.");
            }
        });
        if (!problems.isEmpty()) {
            throw HttpError.invalid(TITLE, String.join("\n", problems));
        }
    }

    private static List<String> recipients(String to) {
        return Splitter.on(CharMatcher.anyOf(";,")).trimResults().omitEmptyStrings().splitToList(Strings.nullToEmpty(to));
    }

    private static void checkAddress(String address, List<String> problems) {
        try {
            new InternetAddress(address.trim(), true).validate();
        } catch (AddressException e) {
            problems.add("\"" + address + "\" is not a valid email address.");
        }
    }

    /** Mail is not sent: the message the agent would hand to the SMTP server is written to outbox/ as a .eml file. */
    private void send(EmailNotificationModel model) throws IOException, MessagingException {
        String server = model.getServer().trim() + ":" + model.getPort();
        String user = model.getAuthenticationModel().getCredentials().map(CredentialsModel::getUsername).orElse(null);
        Properties properties = new Properties();
        properties.setProperty("mail.from", model.getFrom().trim());
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(model.getFrom().trim()));
        for (String recipient : recipients(model.getTo())) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject("Test message from " + AgentStub.INFO);
        message.setText("This is a test message from the backup agent. Your email notification settings work.\n\n"
                + "SMTP server: " + server + (model.isSecure() ? " (TLS)" : "") + "\n"
                + "Authentication: " + (user == null ? "none" : user) + "\n", "UTF-8");
        message.setSentDate(new Date());
        message.setHeader("X-Smtp-Server", server);
        message.setHeader("X-Smtp-Tls", String.valueOf(model.isSecure()));
        if (user != null) {
            message.setHeader("X-Smtp-User", user);
        }
        outbox.mkdirs();
        File eml = new File(outbox, "test-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".eml");
        try (OutputStream out = new FileOutputStream(eml)) {
            message.writeTo(out);
        }
    }
}
