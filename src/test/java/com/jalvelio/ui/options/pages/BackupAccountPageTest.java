/*
 * Exercises the Backup account page. It covers the account details shown from account.json and the
 * account limit setting, Retrieve settings refreshing them, the change-password and
 * change-encryption-key prompts, and the case with no account and an unparseable limit. Each test
 * writes the account into the agent's state folder and opens the Options dialog through
 * OptionsDriver or the OptionsDialogService bean. It then answers the option panes and the
 * progress dialog the page raises, finding showing windows and polling with await. Outcomes are
 * checked on the agent side by reloading the account with Account.load or by reading its settings.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.OptionsDriver.messageBox;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.stubs.agent.Account;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.account.AccountInfoPanel;
import com.jalvelio.ui.options.OptionsDialogService;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Backup account page of the Options dialog, opened as the program opens it, against the stand-in agent. */
class BackupAccountPageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    /**
     * Localized texts, so assertions and button lookups use the same strings the page shows.
     */
    private StringResource strRes;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    /**
     * The limit is in bytes. The password and encryption key written here are the old values that
     * the change tests type back in.
     */
    private void writeAccount(long limit) throws Exception {
        Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\",\"groupName\":\"sales\","
                + "\"accountServerName\":\"ds.example.net\",\"accountServerPort\":4401,\"storageServerName\":"
                + "\"st.example.net\",\"storageServerPort\":4402,\"accountLimit\":" + limit + ",\"password\":\"old-pass\","
                + "\"encryptionKey\":\"old-key\"}");
    }

    /** The texts of the account information block: label, value, label, value... (call on the EDT). */
    private static List<String> shownInfo() {
        // Finds the showing window that holds an AccountInfoPanel, then the panel inside it. Every
        // child is cast to JLabel, so the panel must hold only labels.
        List<String> texts = new ArrayList<>();
        for (Component c : find(showingWindow(w -> find(w, AccountInfoPanel.class, p -> true).isPresent()).get(),
                AccountInfoPanel.class, p -> true).get().getComponents()) {
            texts.add(((JLabel) c).getText());
        }
        return texts;
    }

    /** Fills the password fields of the showing option pane with the values and presses its OK. */
    private static void answerPasswords(OptionsDriver options, String... passwords) throws Exception {
        // Waits until an option pane shows before reading its fields.
        await("a message", () -> messageBox().isPresent());
        edt(() -> {
            // Fills the password fields in component order, so values go in the order given: old,
            // new, confirm. passwords must hold at least as many values as there are fields.
            int i = 0;
            for (Component c : ((JPanel) find(messageBox().get(), JOptionPane.class, p -> true).get().getMessage())
                    .getComponents()) {
                if (c instanceof JPasswordField) {
                    ((JPasswordField) c).setText(passwords[i++]);
                }
            }
        });
        options.answer();
    }

    /**
     * Matched by simple class name because the test holds no reference to the dialog.
     */
    private static Optional<Window> progressDialog() {
        return showingWindow(w -> w.getClass().getSimpleName().equals("GenericProgressDialog"));
    }

    @Test
    void showsTheAccountAndRetrieveSettingsRefreshesIt() throws Exception {
        // 1024L << 20 bytes is 1024 MB. The limit setting of 512 is what the page shows, as "512.0
        // MB".
        writeAccount(1024L << 20);
        env.agent.getSettings().set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), "512");
        OptionsDriver.open(env, false);
        // Labels and values alternate, and server entries show as name:port.
        assertEquals(List.of(strRes.getString("ui.account.info.name"), "alice", strRes.getString("ui.account.info.group"),
                "sales", strRes.getString("ui.account.info.account.server"), "ds.example.net:4401",
                strRes.getString("ui.account.info.storage.server"), "st.example.net:4402",
                strRes.getString("ui.account.info.limit"), "512.0 MB"), onEdt(BackupAccountPageTest::shownInfo));

        writeAccount(2048L << 20);
        // The file now holds 2048L << 20 bytes, and Retrieve settings must pick that up.
        click(strRes.getString("ui.retrieve.settings"));

        // Waiting for the dialog to appear and then to close keeps the next check from passing
        // before the retrieval has started.
        await("the progress dialog", () -> progressDialog().isPresent());
        await("the retrieval ends", () -> progressDialog().isEmpty());
        // Index 9 is the limit value. 2048L << 20 bytes is 2048 MB, shown as "2.0 GB" and stored
        // in the setting as "2048".
        await("the new limit", () -> shownInfo().get(9).equals("2.0 GB"));
        assertEquals("2048", env.agent.getSettings().get(UserSetting.BACKUP_ACCOUNT_LIMIT));
    }

    @Test
    void changePasswordAsksTheOldAndNewValueAndChangesItOnTheAgent() throws Exception {
        writeAccount(1024L << 20);
        OptionsDriver options = OptionsDriver.open(env, false);
        click(strRes.getString("ui.change.password"));

        answerPasswords(options, "old-pass", "new-pass", "new-pass");

        // The second answer returns the confirmation pane's message.
        assertEquals(strRes.getString("ui.change.password.done"), options.answer());
        // The new password must be stored in the account on the agent.
        assertEquals("new-pass", Account.load(env.stateDir().toFile()).password);
    }

    @Test
    void aMismatchAsksAgainAndAWrongOldKeyEndsInTheErrorOfTheProgressDialog() throws Exception {
        writeAccount(1024L << 20);
        OptionsDriver options = OptionsDriver.open(env, false);
        click(strRes.getString("ui.change.encryption.key"));

        // The new key and its confirmation differ, so a mismatch message comes and the prompt
        // opens again.
        answerPasswords(options, "wrong-key", "new-key", "new-kez");
        assertEquals(strRes.getString("ui.change.encryption.key.mismatch"), options.answer());
        // This time the new key and its confirmation match, but the old key is wrong, so the
        // failure is reported in the progress dialog, not in an option pane.
        answerPasswords(options, "wrong-key", "new-key", "new-key");

        // Runs of whitespace in the editor pane's text are collapsed first, so line breaks in the
        // message do not stop the match.
        await("the error", () -> progressDialog().flatMap(w -> find(w, JEditorPane.class, p -> true))
                .map(p -> p.getText().replaceAll("\\s+", " ").contains("The current encryption key is not correct")).orElse(false));
        // The click is queued with invokeLater, so the await predicate returns at once; it yields
        // true as soon as the OK button exists.
        await("its OK", () -> find(progressDialog().get(), JButton.class, b -> b.getText().equals(strRes.getString("ui.ok")))
                .map(ok -> {
                    SwingUtilities.invokeLater(ok::doClick);
                    return true;
                }).orElse(false));
        await("the progress dialog closes", () -> progressDialog().isEmpty());
        // The failed change leaves the stored encryption key as it was.
        assertEquals("old-key", Account.load(env.stateDir().toFile()).encryptionKey);
    }

    @Test
    void withoutAnAccountAllIsUnknownAndAnInvalidLimitIsReported() throws Exception {
        // A value that is not a number.
        env.agent.getSettings().set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), "lots");
        // the message comes while the page is built, before the dialog shows: OptionsDriver.open would wait for the dialog
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        // Queued on the EDT, so this thread stays free to answer the message that comes before the
        // dialog shows.
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));

        // The error names the bad value; answer clicks the button labelled with the OK text and
        // returns the message.
        assertEquals("Invalid current account size setting: lots", OptionsDriver.answer(strRes.getString("ui.ok")));
        await("the account page", () -> showingWindow(w -> find(w, BackupAccountPage.class, Component::isShowing)
                .isPresent()).isPresent());
        List<String> info = onEdt(BackupAccountPageTest::shownInfo);
        // Odd indexes hold values, and with no account.json each one must read unknown.
        for (int i = 1; i < info.size(); i += 2) {
            assertEquals("unknown", info.get(i), info.toString());
        }
    }
}
