/*
 * Two-page modal wizard built on one CardLayout. The server page must pass its emptiness checks
 * before Next moves on. On the account page, Finish runs the account checks, builds the two models
 * from the field values and passes them to the Finisher together with the create-or-reconnect
 * choice. Every refusal writes a localized message into the shared message area, and showPage
 * clears that area on each page change. The create and reconnect buttons decide whether the
 * confirmation fields are enabled and whether the confirmations and the create key are checked.
 */
package com.jalvelio.ui.wizard.account;

import com.jalvelio.common.StringResource;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * The wizard dialog of the setup and account wizards: page 1 the account server (name with optional {@code :port},
 * backup group, group create key), page 2 the account to create or reconnect (name, password, encryption key; the
 * secrets twice when creating). Next and Finish refuse empty or mismatched fields with a message on the page; Finish
 * then hands the models to the {@link Finisher}, which closes the dialog or shows an error here.
 */
final class AccountWizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The work of Finish, on the EDT. */
    interface Finisher {
        void finish(AccountWizardDialog wizard, boolean reconnect, AccountDetailsModel account, SpSettingsModel server);
    }

    /**
     * Card names: they must match between pages.add and cards.show, or showPage switches to
     * nothing.
     */
    private static final String SERVER_PAGE = "server";
    private static final String ACCOUNT_PAGE = "account";

    private final StringResource strRes;
    private final Finisher finisher;
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JTextField serverField = new JTextField(24);
    private final JTextField groupField = new JTextField(24);
    private final JPasswordField createKeyField = new JPasswordField(24);
    /**
     * Create mode is read from this button alone; reconnect is whatever is not create.
     */
    private final JRadioButton createButton;
    private final JTextField accountField = new JTextField(24);
    private final JPasswordField passwordField = new JPasswordField(24);
    private final JPasswordField passwordConfirmField = new JPasswordField(24);
    private final JPasswordField keyField = new JPasswordField(24);
    private final JPasswordField keyConfirmField = new JPasswordField(24);
    /**
     * Shared by both pages for refusals and Finisher errors; showPage empties it on every switch.
     */
    private final JTextArea messageArea = new JTextArea(2, 30);
    private final JButton backButton;
    private final JButton nextButton;
    private final JButton finishButton;

    AccountWizardDialog(Window owner, String title, StringResource strRes, Finisher finisher) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.strRes = strRes;
        this.finisher = finisher;
        // Closing the window disposes the dialog, so Cancel and the close box end the wizard the
        // same way.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel serverPage = page("ui.wizard.account.server.page");
        field(serverPage, "ui.wizard.account.server", serverField, "wizard.server");
        field(serverPage, "ui.wizard.account.group", groupField, "wizard.group");
        field(serverPage, "ui.wizard.account.create.key", createKeyField, "wizard.createKey");

        JPanel accountPage = page("ui.wizard.account.account.page");
        createButton = new JRadioButton(strRes.getString("ui.wizard.account.create"), true);
        JRadioButton reconnectButton = new JRadioButton(strRes.getString("ui.wizard.account.reconnect"));
        ButtonGroup choice = new ButtonGroup();
        choice.add(createButton);
        choice.add(reconnectButton);
        // The ButtonGroup deselects create when reconnect is chosen, which also fires this
        // listener, so one listener covers both buttons. The confirmation fields start enabled
        // because create starts selected.
        createButton.addItemListener(e -> modeChanged());
        accountPage.add(createButton, "span, wrap");
        accountPage.add(reconnectButton, "span, wrap para");
        field(accountPage, "ui.wizard.account.name", accountField, "wizard.account");
        field(accountPage, "ui.wizard.account.password", passwordField, "wizard.password");
        field(accountPage, "ui.wizard.account.password.confirm", passwordConfirmField, "wizard.passwordConfirm");
        field(accountPage, "ui.wizard.account.key", keyField, "wizard.key");
        field(accountPage, "ui.wizard.account.key.confirm", keyConfirmField, "wizard.keyConfirm");

        pages.add(serverPage, SERVER_PAGE);
        pages.add(accountPage, ACCOUNT_PAGE);

        messageArea.setName("wizard.message");
        messageArea.setEditable(false);
        messageArea.setFocusable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setOpaque(false);
        messageArea.setFont(UIManager.getFont("Label.font"));
        // Dark red text on a non-opaque, read-only area, so the message reads like a label but
        // still wraps.
        messageArea.setForeground(new Color(0xB0, 0, 0));

        backButton = new JButton(strRes.getString("ui.wizard.back"));
        nextButton = new JButton(strRes.getString("ui.wizard.next"));
        finishButton = new JButton(strRes.getString("ui.wizard.finish"));
        JButton cancelButton = new JButton(strRes.getString("ui.cancel"));
        // Back needs no checks, while Next moves on only if the server page is accepted; otherwise
        // the refusal stays shown.
        backButton.addActionListener(e -> showPage(false));
        nextButton.addActionListener(e -> {
            if (serverPageAccepted()) {
                showPage(true);
            }
        });
        finishButton.addActionListener(e -> finish());
        cancelButton.addActionListener(e -> dispose());

        // Three rows: the pages take all spare space, then the message, then the buttons. The
        // MigLayout tags let the buttons be ordered in the platform's button order.
        JPanel content = new JPanel(new MigLayout("fill, ins dialog", "[grow, fill]", "[grow, fill][][]"));
        content.add(pages, "wrap");
        // Minimum width 10 and preferred width 300, so a long message wraps inside the dialog
        // instead of widening it.
        content.add(messageArea, "w 10:300, wrap");
        content.add(backButton, "split 4, tag back");
        content.add(nextButton, "tag next");
        content.add(finishButton, "tag finish");
        content.add(cancelButton, "tag cancel");
        setContentPane(content);
        // Set the starting page before pack, so the buttons and the default button match the
        // server page from the start.
        showPage(false);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the message on the account page, e.g. why Finish failed. */
    void showError(String message) {
        messageArea.setText(message);
    }

    private JPanel page(String titleKey) {
        JPanel page = new JPanel(new MigLayout("ins 0, wrap 2", "[][grow, fill]"));
        JLabel title = new JLabel(strRes.getString(titleKey));
        // Page titles are drawn two points larger than the label font.
        title.setFont(title.getFont().deriveFont(title.getFont().getSize2D() + 2f));
        page.add(title, "span, wrap para");
        return page;
    }

    private void field(JPanel page, String labelKey, JTextField field, String name) {
        JLabel label = new JLabel(strRes.getString(labelKey));
        // Links the label to its field for accessibility and mnemonics.
        label.setLabelFor(field);
        field.setName(name);
        page.add(label);
        page.add(field);
    }

    private void showPage(boolean account) {
        cards.show(pages, account ? ACCOUNT_PAGE : SERVER_PAGE);
        messageArea.setText("");
        backButton.setEnabled(account);
        nextButton.setEnabled(!account);
        finishButton.setEnabled(account);
        // Enter triggers Next on the server page and Finish on the account page.
        getRootPane().setDefaultButton(account ? finishButton : nextButton);
    }

    private void modeChanged() {
        passwordConfirmField.setEnabled(createButton.isSelected());
        keyConfirmField.setEnabled(createButton.isSelected());
    }

    private boolean serverPageAccepted() {
        // Trimming makes a name of only spaces count as empty. The create key is not checked here
        // but only on Finish, and only when creating.
        if (serverField.getText().trim().isEmpty()) {
            return refuse("ui.wizard.account.server.empty");
        }
        if (groupField.getText().trim().isEmpty()) {
            return refuse("ui.wizard.account.group.empty");
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, an empty name together
     * with mismatched passwords shows only the empty-name message. In reconnect mode the
     * confirmations and the create key are skipped.
     */
    private boolean accountPageAccepted() {
        boolean create = createButton.isSelected();
        if (accountField.getText().trim().isEmpty()) {
            return refuse("ui.wizard.account.name.empty");
        }
        // getPassword returns a new array on each call, so the length and equality checks read the
        // current field contents.
        if (passwordField.getPassword().length == 0) {
            return refuse("ui.wizard.account.password.empty");
        }
        if (create && !Arrays.equals(passwordField.getPassword(), passwordConfirmField.getPassword())) {
            return refuse("ui.wizard.account.password.mismatch");
        }
        if (keyField.getPassword().length == 0) {
            return refuse("ui.wizard.account.key.empty");
        }
        if (create && !Arrays.equals(keyField.getPassword(), keyConfirmField.getPassword())) {
            return refuse("ui.wizard.account.key.mismatch");
        }
        // The create key sits on the server page but is required only for a new account, so its
        // message appears on the account page.
        if (create && createKeyField.getPassword().length == 0) {
            return refuse("ui.wizard.account.create.key.empty");
        }
        return true;
    }

    /**
     * Always returns false, so callers can refuse and return in one statement.
     */
    private boolean refuse(String key) {
        messageArea.setText(strRes.getString(key));
        return false;
    }

    private void finish() {
        if (!accountPageAccepted()) {
            return;
        }
        // Clears the old refusal first, so a message shown afterwards can only come from the
        // Finisher.
        messageArea.setText("");
        // Names are trimmed and secrets are passed untrimmed. Each getPassword call hands the
        // models fresh arrays.
        finisher.finish(this, !createButton.isSelected(),
                new AccountDetailsModel(accountField.getText().trim(), passwordField.getPassword(), keyField.getPassword()),
                new SpSettingsModel(serverField.getText().trim(), groupField.getText().trim(),
                        createKeyField.getPassword()));
    }
}
