/*
 * Tests the local backup copy page of the Options dialog, each test against its own agent in a
 * temporary folder. Controls are found by type, or by the localized text of their key, inside the
 * page returned by page(), so each lookup searches the page the dialog holds at that moment. Saved
 * settings are read straight from localcopy.json in the agent's state folder, and the absence of
 * that file shows that a refused OK wrote nothing. The tests cover folder checks made by the page
 * and by the agent, network credentials, profiled values, and saving from another page.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.ShrinkableTextField;
import com.jalvelio.ui.options.pages.email.EmailPage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Local Backup Copy page of the Options dialog against the stand-in agent. */
class LocalCopyPageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private OptionsDriver options;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void enabledCopyIsSavedOnceTheAgentAcceptsItsFolder() throws Exception {
        // The folder must exist for the agent to accept it. The first attempt uses a sibling
        // folder that is never created.
        Path folder = Files.createDirectories(dir.resolve("copies"));
        open();
        edt(() -> {
            button("localcopy.options.enabled").doClick();
            localPath().setText(dir.resolve("missing").toString());
        });
        options.ok();
        // This refusal comes from the agent, and its message names the folder path.
        assertTrue(options.answer().contains("The folder " + dir.resolve("missing") + " does not exist."));

        edt(() -> localPath().setText(folder.toString()));
        options.okAndWaitClosed();
        LocalCopyTransferModel saved = saved();
        assertTrue(saved.isEnabled());
        assertFalse(saved.isNetworkPath());
        assertEquals(folder.toString(), saved.getPath());
    }

    @Test
    void networkCredentialsAreSavedAndTheStoredPasswordKeptWhileHidden() throws Exception {
        open();
        edt(() -> {
            button("localcopy.options.enabled").doClick();
            button("localcopy.options.network.path").doClick();
            networkPath().setText("//localhost/share");
            button("network.credentials.require.auth").doClick();
            // The user name field is the one enabled plain text field: the two path fields are
            // ShrinkableTextField and the password field is excluded explicitly.
            find(page(), JTextField.class, f -> !(f instanceof ShrinkableTextField) && !(f instanceof JPasswordField)
                    && f.isEnabled()).get().setText("bob");
            password().setText("s3cret");
        });
        options.okAndWaitClosed();
        LocalCopyTransferModel saved = saved();
        assertTrue(saved.isNetworkPath() && saved.isCredentialsEnabled());
        assertEquals("bob", saved.getCredentials().get().getUsername());
        assertEquals("s3cret", saved.getCredentials().get().getPassword());

        // Reopening reloads the page from what was saved.
        open();
        assertEquals("//localhost/share", onEdt(() -> networkPath().getText()));
        // The stored password is not put back into the field, yet OK with the field untouched must
        // keep the stored password.
        assertFalse(onEdt(() -> new String(password().getPassword())).contains("s3cret"));
        options.okAndWaitClosed();
        assertEquals("s3cret", saved().getCredentials().get().getPassword());
    }

    /** Checked on the page before the agent is asked; a disabled copy is not checked at all. */
    @Test
    void pageRefusesAMissingOrRelativeFolderAndAuthWithoutPassword() throws Exception {
        open();
        // Enabling the copy with an empty path gives the first refusal; each later check builds on
        // the state the previous one left.
        edt(() -> button("localcopy.options.enabled").doClick());
        options.ok();
        assertTrue(options.answer().contains(strRes.getString("localcopy.path.empty")));

        // A relative path is refused by the page before the agent is asked.
        edt(() -> localPath().setText("copies/here"));
        options.ok();
        assertTrue(options.answer().contains(strRes.getString("localcopy.options.error.path.not.absolute")));

        edt(() -> {
            button("localcopy.options.network.path").doClick();
            networkPath().setText("//localhost/share");
            // Authentication is required here, but no password is typed.
            button("network.credentials.require.auth").doClick();
        });
        options.ok();
        assertTrue(options.answer().contains(strRes.getString("localcopy.options.error.credentials.empty")));
        // None of the refused OKs wrote the settings file.
        assertFalse(Files.exists(env.stateDir().resolve("localcopy.json")));

        // Unchecking the copy skips every check, so the incomplete network settings left on the
        // page no longer block OK.
        edt(() -> button("localcopy.options.enabled").doClick());
        options.okAndWaitClosed();
        assertFalse(saved().isEnabled());
    }

    @Test
    void profiledSettingsDisableTheirControlsAndAreNotSavedAsTheUsers() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("admin"));
        // The folder path goes through ObjectMapper so that any backslashes in it are escaped as
        // JSON requires.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"localcopy.enabled\":\"true\",\"localcopy.path\":"
                + env.bean(ObjectMapper.class).writeValueAsString(folder.toString()) + ",\"localcopy.retention\":\"5\"}");
        open();
        assertTrue(onEdt(() -> button("localcopy.options.enabled").isSelected()
                && !button("localcopy.options.enabled").isEnabled()));
        assertEquals(folder.toString(), onEdt(() -> localPath().getText()));
        assertFalse(onEdt(() -> localPath().isEnabled() || networkPath().isEnabled()
                || button("localcopy.options.local.path").isEnabled()));
        // The retention spinner is the first JSpinner on the page and must show the profiled 5.
        JSpinner retention = onEdt(() -> find(page(), JSpinner.class, s -> true).get());
        assertEquals(5, onEdt(retention::getValue));
        assertFalse(onEdt(retention::isEnabled));

        options.okAndWaitClosed();
        LocalCopyTransferModel saved = saved();
        // The user's own settings stay at their defaults: profiled values are shown on the page
        // but are not written as the user's.
        assertFalse(saved.isEnabled());
        assertEquals("", saved.getPath());
        assertEquals(1, saved.getCopiesToKeep());
    }

    /** A folder accepted when leaving the page but gone at OK: the agent's refusal is shown and the dialog closes. */
    @Test
    void commitRefusedByTheAgentShowsItsMessage() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("copies"));
        open();
        edt(() -> {
            button("localcopy.options.enabled").doClick();
            localPath().setText(folder.toString());
        });
        // Leaving for the exclusions page runs the page's own checks while the folder still
        // exists. The folder is deleted only after the switch, so only the agent can notice it is
        // gone.
        options.select(strRes.getString("ui.global.exclusions.page.title"));
        options.page(ExclusionsPage.class);
        Files.delete(folder);

        options.ok();
        // The agent's message comes wrapped in html tags.
        assertEquals("<html>The folder " + folder + " does not exist.</html>", options.answer());
        // Unlike the page's own refusals, this refusal lets the dialog close.
        options.awaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("localcopy.json")));
    }

    /** The Email page reads the local copy (for its notification); an untouched local copy is not sent back. */
    @Test
    void untouchedLocalCopyDoesNotStopOtherPagesFromSaving() throws Exception {
        // The stored copy points at a folder that does not exist, so sending it back to the agent
        // could be refused.
        String stored = "{\"enabled\":true,\"path\":" + env.bean(ObjectMapper.class).writeValueAsString(
                dir.resolve("unplugged").toString()) + ",\"copiesToKeep\":1}";
        Files.writeString(env.stateDir().resolve("localcopy.json"), stored);
        options = OptionsDriver.openAt(env, "ui.email.page.title", EmailPage.class);
        AbstractButton restores = onEdt(() -> find(options.dialog, AbstractButton.class,
                b -> strRes.getString("email.sending.option.check.restores").equals(b.getText())).get());
        // Two clicks leave the check box as it started, yet the email settings are still expected
        // to be written.
        edt(restores::doClick);
        edt(restores::doClick);
        options.okAndWaitClosed();
        assertTrue(Files.exists(env.stateDir().resolve("email.json")), "the email settings are saved");
        // The local copy file is unchanged byte for byte, so the Email page did not send it back.
        assertEquals(stored, Files.readString(env.stateDir().resolve("localcopy.json")));
    }

    private void open() throws Exception {
        options = OptionsDriver.openAt(env, "ui.local.backup.copy.page.title", LocalCopyPage.class);
    }

    private LocalCopyPage page() {
        // Looks the page up again on each call, so after a reopen it returns the new page.
        return find(options.dialog, LocalCopyPage.class, p -> true).get();
    }

    /** The check box or radio button with the text of the key. */
    private AbstractButton button(String key) {
        return find(page(), AbstractButton.class, b -> strRes.getString(key).equals(b.getText())).get();
    }

    private JTextField localPath() {
        // The local path field is the first ShrinkableTextField found on the page.
        return find(page(), ShrinkableTextField.class, f -> true).get();
    }

    private JTextField networkPath() {
        // The network path field is the first ShrinkableTextField that is not the local path
        // field.
        return find(page(), ShrinkableTextField.class, f -> f != localPath()).get();
    }

    private JPasswordField password() {
        return find(page(), JPasswordField.class, f -> true).get();
    }

    private LocalCopyTransferModel saved() throws Exception {
        // Reads the settings file written by the agent directly, without going through REST.
        return env.bean(ObjectMapper.class).readValue(env.stateDir().resolve("localcopy.json").toFile(), LocalCopyTransferModel.class);
    }
}
