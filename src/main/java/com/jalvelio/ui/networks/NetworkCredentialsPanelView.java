package com.jalvelio.ui.networks;

import com.jalvelio.common.StringResource;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * User name and password for a network location, behind a "requires authentication" check box.
 * isEnabled() is that check box; setEnabled() enables the panel as a whole.
 * A stored password is never shown: setPassword(Optional.empty()) puts a placeholder of 15 '\0' characters in the
 * field, and getPassword() answers that placeholder as long as the user leaves it unchanged.
 */
public class NetworkCredentialsPanelView {

    static final String PLACEHOLDER_PASSWORD = new String(new char[15]);

    private final JPanel panel = new JPanel(new MigLayout("ins 0, fillx", "[][grow, fill]"));
    private final JCheckBox authCheckBox;
    private final JLabel usernameLabel;
    private final JLabel passwordLabel;
    private final JTextField usernameField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);
    private boolean panelEnabled = true;

    public NetworkCredentialsPanelView(StringResource strRes) {
        authCheckBox = new JCheckBox(strRes.getString("network.credentials.require.auth"));
        authCheckBox.setOpaque(false);
        usernameLabel = new JLabel(strRes.getString("network.credentials.username"));
        passwordLabel = new JLabel(strRes.getString("network.credentials.password"));
        authCheckBox.addItemListener(e -> updateFields());
        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (getPassword().equals(PLACEHOLDER_PASSWORD)) {
                    passwordField.selectAll();
                }
            }
        });
        panel.add(authCheckBox, "span, wrap");
        panel.add(usernameLabel, "gapleft 22");
        panel.add(usernameField, "wrap");
        panel.add(passwordLabel, "gapleft 22");
        panel.add(passwordField, "wrap");
        updateFields();
    }

    public JComponent getUI() {
        return panel;
    }

    public void setRootBackground(Color background) {
        panel.setBackground(background);
    }

    public void setEnabled(boolean enabled) {
        panelEnabled = enabled;
        authCheckBox.setEnabled(enabled);
        updateFields();
    }

    /** @return whether the location requires authentication (the check box), whatever the panel's enabled state */
    public boolean isEnabled() {
        return authCheckBox.isSelected();
    }

    public void setAuthCheckBox(boolean selected) {
        authCheckBox.setSelected(selected);
        updateFields();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public String getUsername() {
        return usernameField.getText().trim();
    }

    /** @param password empty: a password is stored and stays hidden (the placeholder is shown) */
    public void setPassword(Optional<String> password) {
        passwordField.setText(password.orElse(PLACEHOLDER_PASSWORD));
    }

    public String getPassword() {
        return String.valueOf(passwordField.getPassword());
    }

    private void updateFields() {
        boolean fieldsEnabled = panelEnabled && authCheckBox.isSelected();
        usernameLabel.setEnabled(fieldsEnabled);
        passwordLabel.setEnabled(fieldsEnabled);
        usernameField.setEnabled(fieldsEnabled);
        passwordField.setEnabled(fieldsEnabled);
    }
}
