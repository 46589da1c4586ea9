package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.stubs.agent.Account;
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
    private StringResource strRes;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        env.close();
    }

    private void writeAccount(long limit) throws Exception {
        Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\",\"groupName\":\"sales\","
                + "\"accountServerName\":\"ds.example.net\",\"accountServerPort\":4401,\"storageServerName\":"
                + "\"st.example.net\",\"storageServerPort\":4402,\"accountLimit\":" + limit + ",\"password\":\"old-pass\","
                + "\"encryptionKey\":\"old-key\"}");
    }

    private void openAtAccountPage() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
    }

    /** The texts of the account information block once the page shows: label, value, label, value... */
    private static List<String> accountInfo() throws Exception {
        await("the account page", () -> showingWindow(w -> find(w, BackupAccountPage.class, Component::isShowing)
                .isPresent()).isPresent());
        return onEdt(BackupAccountPageTest::shownInfo);
    }

    private static List<String> shownInfo() {
        List<String> texts = new ArrayList<>();
        for (Component c : find(showingWindow(w -> find(w, AccountInfoPanel.class, p -> true).isPresent()).get(),
                AccountInfoPanel.class, p -> true).get().getComponents()) {
            texts.add(((JLabel) c).getText());
        }
        return texts;
    }

    private static Optional<Window> messageWindow() {
        return showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent());
    }

    /** The message of the showing option pane (its password fields filled with the values); presses its OK. */
    private String answer(String... passwords) throws Exception {
        await("a message", () -> messageWindow().isPresent());
        Window window = onEdt(() -> messageWindow().get());
        String message = onEdt(() -> {
            JOptionPane pane = find(window, JOptionPane.class, p -> true).get();
            if (pane.getMessage() instanceof JPanel) {
                int i = 0;
                for (Component c : ((JPanel) pane.getMessage()).getComponents()) {
                    if (c instanceof JPasswordField) {
                        ((JPasswordField) c).setText(passwords[i++]);
                    }
                }
            }
            JButton ok = find(pane, JButton.class, b -> strRes.getString("ui.ok").equals(b.getText())).get();
            SwingUtilities.invokeLater(ok::doClick);
            return pane.getMessage() instanceof String ? (String) pane.getMessage() : "";
        });
        await("the message closes", () -> !window.isShowing());
        return message;
    }

    private static Optional<Window> progressDialog() {
        return showingWindow(w -> w.getClass().getSimpleName().equals("GenericProgressDialog"));
    }

    @Test
    void showsTheAccountAndRetrieveSettingsRefreshesIt() throws Exception {
        writeAccount(1024L << 20);
        env.agent.getSettings().set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), "512");
        openAtAccountPage();
        assertEquals(List.of(strRes.getString("ui.account.info.name"), "alice", strRes.getString("ui.account.info.group"),
                "sales", strRes.getString("ui.account.info.account.server"), "ds.example.net:4401",
                strRes.getString("ui.account.info.storage.server"), "st.example.net:4402",
                strRes.getString("ui.account.info.limit"), "512.0 MB"), accountInfo());

        writeAccount(2048L << 20);
        click(strRes.getString("ui.retrieve.settings"));

        await("the progress dialog", () -> progressDialog().isPresent());
        await("the retrieval ends", () -> progressDialog().isEmpty());
        await("the new limit", () -> shownInfo().get(9).equals("2.0 GB"));
        assertEquals("2048", env.agent.getSettings().get(UserSetting.BACKUP_ACCOUNT_LIMIT));
    }

    @Test
    void changePasswordAsksTheOldAndNewValueAndChangesItOnTheAgent() throws Exception {
        writeAccount(1024L << 20);
        openAtAccountPage();
        accountInfo();
        click(strRes.getString("ui.change.password"));

        answer("old-pass", "new-pass", "new-pass");

        assertEquals(strRes.getString("ui.change.password.done"), answer());
        assertEquals("new-pass", Account.load(env.stateDir().toFile()).password);
    }

    @Test
    void aMismatchAsksAgainAndAWrongOldKeyEndsInTheErrorOfTheProgressDialog() throws Exception {
        writeAccount(1024L << 20);
        openAtAccountPage();
        accountInfo();
        click(strRes.getString("ui.change.encryption.key"));

        answer("wrong-key", "new-key", "new-kez");
        assertEquals(strRes.getString("ui.change.encryption.key.mismatch"), answer());
        answer("wrong-key", "new-key", "new-key");

        await("the error", () -> progressDialog().flatMap(w -> find(w, JEditorPane.class, p -> true))
                .map(p -> p.getText().replaceAll("\\s+", " ").contains("The current encryption key is not correct")).orElse(false));
        await("its OK", () -> find(progressDialog().get(), JButton.class, b -> b.getText().equals(strRes.getString("ui.ok")))
                .map(ok -> {
                    SwingUtilities.invokeLater(ok::doClick);
                    return true;
                }).orElse(false));
        await("the progress dialog closes", () -> progressDialog().isEmpty());
        assertEquals("old-key", Account.load(env.stateDir().toFile()).encryptionKey);
    }

    @Test
    void withoutAnAccountAllIsUnknownAndAnInvalidLimitIsReported() throws Exception {
        env.agent.getSettings().set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), "lots");
        openAtAccountPage();

        assertEquals("Invalid current account size setting: lots", answer());
        List<String> info = accountInfo();
        for (int i = 1; i < info.size(); i += 2) {
            assertEquals("unknown", info.get(i), info.toString());
        }
    }
}
