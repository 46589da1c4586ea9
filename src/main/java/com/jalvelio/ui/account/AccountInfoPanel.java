/*
 * Shows five caption and value rows for an account and lets the values be replaced later from any
 * thread. The constructor lays out each caption and value pair in a two-column MigLayout, then
 * fills the values from the optional account; when the account is absent, every field gets the
 * same placeholder. Each public setter goes through show, which writes the label at once on the
 * EDT and otherwise queues the write with invokeLater, so writes from one background thread land
 * in the order they were made.
 */
package com.jalvelio.ui.account;

import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.BytesToSize;
import com.jalvelio.dto.account.AccountDto;

import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/** The account information block: name, group, servers, limit. The setters may be called from any thread. */
public class AccountInfoPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel accountName = new JLabel();
    private final JLabel groupName = new JLabel();
    private final JLabel accountServer = new JLabel();
    private final JLabel storageServer = new JLabel();
    private final JLabel accountLimit = new JLabel();

    AccountInfoPanel(Optional<AccountDto> account, StringResource strRes) {
        // "ins 0" drops the outer insets and there are two columns, caption then value. Rows are
        // ended by the "wrap" in row, not by a row constraint here.
        super(new MigLayout("ins 0", "[][]", ""));
        setOpaque(false);
        row(strRes.getString("ui.account.info.name"), accountName);
        row(strRes.getString("ui.account.info.group"), groupName);
        row(strRes.getString("ui.account.info.account.server"), accountServer);
        row(strRes.getString("ui.account.info.storage.server"), storageServer);
        row(strRes.getString("ui.account.info.limit"), accountLimit);

        // One placeholder is shared by all five fields when the Optional is empty. Servers are
        // shown as name and port joined by a colon, so "host" and 443 give "host:443", and the
        // limit goes through BytesToSize.format.
        String unknown = Shortcuts.$S("unknown");
        setAccountName(account.map(AccountDto::getAccountName).orElse(unknown));
        setGroupName(account.map(AccountDto::getGroupName).orElse(unknown));
        setAccountServer(account.map(a -> a.getAccountServerName() + ":" + a.getAccountServerPort()).orElse(unknown));
        setStorageServer(account.map(a -> a.getStorageServerName() + ":" + a.getStorageServerPort()).orElse(unknown));
        setAccountLimit(account.map(a -> BytesToSize.format(a.getAccountLimit())).orElse(unknown));
    }

    /**
     * The caption goes in the first cell and the value 10 pixels to its right, and "wrap" ends the
     * row, so rows appear in the order of the calls.
     */
    private void row(String label, JLabel value) {
        add(new JLabel(label));
        add(value, "gapleft 10, wrap");
    }

    public void setAccountName(String value) {
        show(accountName, value);
    }

    public void setGroupName(String value) {
        show(groupName, value);
    }

    /** "host:port" */
    public void setAccountServer(String value) {
        show(accountServer, value);
    }

    /** "host:port" */
    public void setStorageServer(String value) {
        show(storageServer, value);
    }

    public void setAccountLimit(String value) {
        show(accountLimit, value);
    }

    /**
     * Off the EDT the setter returns before the label changes, because invokeLater only queues the
     * update.
     */
    private static void show(JLabel label, String value) {
        if (SwingUtilities.isEventDispatchThread()) {
            label.setText(value);
        } else {
            SwingUtilities.invokeLater(() -> label.setText(value));
        }
    }
}
