/*
 * Shows a ProxyModel in Swing fields and copies the fields back into it: the controller calls
 * showModel on load and storeModel on save. updateEnabled greys out host and port unless a proxy
 * is used, and greys out the credentials unless authentication is also checked. A password the
 * agent keeps arrives as null and is shown as the placeholder, so saving without touching it
 * leaves null in the model.
 */
package com.jalvelio.ui.proxy;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.NumberDocument;
import com.jalvelio.ui.proxy.UiProxyModelContext.ProxyModel;
import com.google.common.base.Strings;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/** The proxy form: use a proxy, host and port, and the user name and password when the proxy asks for them. */
public class UiProxyView extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Shown for a password the agent keeps but does not send; left as it is, the stored password stays. */
    private static final String STORED_PASSWORD = "\0\0\0\0\0\0\0\0";

    private final JCheckBox enabledCheckBox;
    private final JLabel hostLabel;
    private final JTextField hostField = new JTextField(20);
    private final JLabel portLabel;
    private final JTextField portField = new JTextField(new NumberDocument(5), "", 5);
    private final JCheckBox authenticationCheckBox;
    private final JLabel usernameLabel;
    private final JTextField usernameField = new JTextField(20);
    private final JLabel passwordLabel;
    private final JPasswordField passwordField = new JPasswordField(20);

    public UiProxyView(UiProxyViewController controller, StringResource strRes) {
        super(new MigLayout("fillx, ins 0", "[][grow, fill][][]"));
        enabledCheckBox = new JCheckBox(strRes.getString("ui.proxy.use"));
        hostLabel = new JLabel(strRes.getString("ui.proxy.host"));
        portLabel = new JLabel(strRes.getString("ui.proxy.port"));
        authenticationCheckBox = new JCheckBox(strRes.getString("ui.proxy.authentication"));
        usernameLabel = new JLabel(strRes.getString("ui.proxy.username"));
        passwordLabel = new JLabel(strRes.getString("ui.proxy.password"));

        enabledCheckBox.setName("proxy.enabled");
        hostField.setName("proxy.host");
        portField.setName("proxy.port");
        authenticationCheckBox.setName("proxy.authentication");
        usernameField.setName("proxy.username");
        passwordField.setName("proxy.password");
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portField);
        usernameLabel.setLabelFor(usernameField);
        passwordLabel.setLabelFor(passwordField);

        add(enabledCheckBox, "span, wrap");
        add(hostLabel, "gapleft 22");
        add(hostField);
        add(portLabel);
        add(portField, "wrap");
        add(authenticationCheckBox, "gapleft 22, span, wrap");
        add(usernameLabel, "gapleft 44");
        add(usernameField, "wrap");
        add(passwordLabel, "gapleft 44");
        add(passwordField, "wrap");

        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all on focus lets typing replace the placeholder instead of adding to
                // its NUL characters.
                passwordField.selectAll();
            }
        });
        // Action events come only from user clicks, not from setSelected, so showModel calls
        // updateEnabled itself.
        enabledCheckBox.addActionListener(e -> updateEnabled());
        authenticationCheckBox.addActionListener(e -> updateEnabled());
        updateEnabled();
        // Registered last, once every field exists, so the controller's load and saveToUiModel can
        // use the view.
        controller.setView(this);
    }

    void showModel(ProxyModel model) {
        enabledCheckBox.setSelected(model.isEnabled());
        hostField.setText(Strings.nullToEmpty(model.getHost()));
        // A port of 0 or less shows as an empty field.
        portField.setText(model.getPort() > 0 ? String.valueOf(model.getPort()) : "");
        authenticationCheckBox.setSelected(model.isAuthentication());
        usernameField.setText(Strings.nullToEmpty(model.getUsername()));
        // The placeholder stands only for null with authentication on; a null password without
        // authentication shows an empty field.
        passwordField.setText(model.getPassword() == null && model.isAuthentication() ? STORED_PASSWORD
                : Strings.nullToEmpty(model.getPassword()));
        updateEnabled();
    }

    void storeModel(ProxyModel model) {
        model.setEnabled(enabledCheckBox.isSelected());
        model.setHost(hostField.getText().trim());
        String port = portField.getText().trim();
        // An empty field becomes 0, which UiProxyModelValidator rejects for an enabled proxy.
        model.setPort(port.isEmpty() ? 0 : Integer.parseInt(port));
        model.setAuthentication(authenticationCheckBox.isSelected());
        // With authentication off, the user name and password stay as they were in the model, and
        // the translator sends neither to the agent.
        if (authenticationCheckBox.isSelected()) {
            model.setUsername(usernameField.getText().trim());
            String password = new String(passwordField.getPassword());
            // An untouched placeholder keeps the model's own password (null for the stored one),
            // so it leaves the modified flag unchanged.
            model.setPassword(password.equals(STORED_PASSWORD) ? model.getPassword() : password);
        }
    }

    private void updateEnabled() {
        boolean enabled = enabledCheckBox.isSelected();
        // The credentials need both check boxes, so unticking the proxy greys them out even while
        // authentication stays ticked.
        boolean credentials = enabled && authenticationCheckBox.isSelected();
        hostLabel.setEnabled(enabled);
        hostField.setEnabled(enabled);
        portLabel.setEnabled(enabled);
        portField.setEnabled(enabled);
        authenticationCheckBox.setEnabled(enabled);
        usernameLabel.setEnabled(credentials);
        usernameField.setEnabled(credentials);
        passwordLabel.setEnabled(credentials);
        passwordField.setEnabled(credentials);
    }
}
