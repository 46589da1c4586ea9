/*
 * Runs the same ask-then-request sequence for two secrets, the account password and the encryption
 * key, chosen by a Secret constant. begin first calls ask, which keeps showing a modal dialog
 * until the user cancels or the two new entries match. It then passes a POST of the
 * ChangeSecretRequest to the task runner, whose starter returns the response body as the task id.
 * The runner returns only when its dialog closes, and the success message appears only if the
 * handler ran. Every text is looked up by appending a suffix to the constant's key prefix.
 */
package com.jalvelio.ui.account;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.account.ChangeSecretRequest;
import com.jalvelio.ui.rest.RestEndPoint;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Changes the account password or encryption key: asks for the current value and the new one (twice), then runs
 * the agent task behind the progress dialog. The agent checks the current value; its error shows in that dialog.
 */
@Component
public class ChangePasswordFlow {

    /**
     * Each constant pairs a string-key prefix, for example "ui.change.password" plus ".old", with
     * the agent path appended to the base URI.
     */
    private enum Secret {
        PASSWORD("ui.change.password", "/account/password"),
        KEY("ui.change.encryption.key", "/account/key");

        final String keyPrefix;
        final String path;

        Secret(String keyPrefix, String path) {
            this.keyPrefix = keyPrefix;
            this.path = path;
        }
    }

    private final FixMeRemoteTaskRunner taskRunner;
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final StringResource strRes;

    @Autowired
    ChangePasswordFlow(FixMeRemoteTaskRunner taskRunner, RestEndPoint restEndPoint, RestTemplate restTemplate,
            StringResource strRes) {
        this.taskRunner = taskRunner;
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.strRes = strRes;
    }

    public void beginAccountPasswordChangeFlow(JDialog owner) {
        begin(owner, Secret.PASSWORD);
    }

    public void beginAccountKeyChangeFlow(JDialog owner) {
        begin(owner, Secret.KEY);
    }

    private void begin(JDialog owner, Secret secret) {
        Optional<ChangeSecretRequest> request = ask(owner, secret);
        if (!request.isPresent()) {
            return;
        }
        // The handler runs off the EDT, so the flag is an AtomicBoolean. It stays false when the
        // task fails, and then no confirmation is shown.
        AtomicBoolean changed = new AtomicBoolean();
        // run blocks until the progress dialog closes, so the flag is read only after the task has
        // ended.
        taskRunner.run(s -> s.getString(secret.keyPrefix + ".progress"), owner,
                () -> restTemplate.postForObject(restEndPoint.getBaseUri() + secret.path, request.get(), String.class),
                () -> changed.set(true));
        if (changed.get()) {
            JOptionPane.showMessageDialog(owner, text(secret, ".done"), text(secret, ".dialog.title"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** The modal dialog; empty when cancelled. The new value must be typed the same twice. */
    private Optional<ChangeSecretRequest> ask(JDialog owner, Secret secret) {
        JPasswordField oldField = new JPasswordField(20);
        JPasswordField newField = new JPasswordField(20);
        JPasswordField confirmField = new JPasswordField(20);
        // The fields and panel are built once, outside the loop, so the user's entries survive a
        // mismatch and the dialog reappears with them filled in.
        JPanel panel = new JPanel(new MigLayout("ins 0", "[][grow, fill]", ""));
        panel.add(new JLabel(text(secret, ".old")));
        panel.add(oldField, "wrap");
        panel.add(new JLabel(text(secret, ".new")));
        panel.add(newField, "wrap");
        panel.add(new JLabel(text(secret, ".confirm")));
        panel.add(confirmField, "wrap");
        // Each pass shows the dialog again; only a matching pair or a cancel leaves the loop.
        while (true) {
            int answer = JOptionPane.showConfirmDialog(owner, panel, text(secret, ".dialog.title"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Cancel, closing the window, or any answer other than OK gives an empty result, and
            // begin then does nothing.
            if (answer != JOptionPane.OK_OPTION) {
                return Optional.empty();
            }
            // Arrays.equals compares the char contents. Two empty fields also match, so an empty
            // new value passes this check.
            if (Arrays.equals(newField.getPassword(), confirmField.getPassword())) {
                return Optional.of(new ChangeSecretRequest(new String(oldField.getPassword()),
                        new String(newField.getPassword())));
            }
            JOptionPane.showMessageDialog(owner, text(secret, ".mismatch"), text(secret, ".dialog.title"),
                    JOptionPane.ERROR_MESSAGE);
            // Only the confirmation is cleared; the current and new values stay as typed.
            confirmField.setText("");
        }
    }

    private String text(Secret secret, String suffix) {
        return strRes.getString(secret.keyPrefix + suffix);
    }
}
