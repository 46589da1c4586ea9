package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.ShrinkableTextField;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.jalvelio.ui.options.pages.email.EmailPage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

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
    private OptionsDialog dialog;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        Arrays.stream(Window.getWindows()).forEach(Window::dispose);
        env.close();
    }

    @Test
    void enabledCopyIsSavedOnceTheAgentAcceptsItsFolder() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("copies"));
        open();
        edt(() -> {
            button("localcopy.options.enabled").doClick();
            localPath().setText(dir.resolve("missing").toString());
        });
        pressOk(false);
        assertTrue(dismissMessage().contains("The folder " + dir.resolve("missing") + " does not exist."));

        edt(() -> localPath().setText(folder.toString()));
        pressOk(true);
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
            find(page(), JTextField.class, f -> !(f instanceof ShrinkableTextField) && !(f instanceof JPasswordField)
                    && f.isEnabled()).get().setText("bob");
            password().setText("s3cret");
        });
        pressOk(true);
        LocalCopyTransferModel saved = saved();
        assertTrue(saved.isNetworkPath() && saved.isCredentialsEnabled());
        assertEquals("bob", saved.getCredentials().get().getUsername());
        assertEquals("s3cret", saved.getCredentials().get().getPassword());

        open();
        assertEquals("//localhost/share", onEdt(() -> networkPath().getText()));
        assertFalse(onEdt(() -> new String(password().getPassword())).contains("s3cret"));
        pressOk(true);
        assertEquals("s3cret", saved().getCredentials().get().getPassword());
    }

    /** Checked on the page before the agent is asked; a disabled copy is not checked at all. */
    @Test
    void pageRefusesAMissingOrRelativeFolderAndAuthWithoutPassword() throws Exception {
        open();
        edt(() -> button("localcopy.options.enabled").doClick());
        pressOk(false);
        assertTrue(dismissMessage().contains(strRes.getString("localcopy.path.empty")));

        edt(() -> localPath().setText("copies/here"));
        pressOk(false);
        assertTrue(dismissMessage().contains(strRes.getString("localcopy.options.error.path.not.absolute")));

        edt(() -> {
            button("localcopy.options.network.path").doClick();
            networkPath().setText("//localhost/share");
            button("network.credentials.require.auth").doClick();
        });
        pressOk(false);
        assertTrue(dismissMessage().contains(strRes.getString("localcopy.options.error.credentials.empty")));
        assertFalse(Files.exists(env.stateDir().resolve("localcopy.json")));

        edt(() -> button("localcopy.options.enabled").doClick());
        pressOk(true);
        assertFalse(saved().isEnabled());
    }

    @Test
    void profiledSettingsDisableTheirControlsAndAreNotSavedAsTheUsers() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("admin"));
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"localcopy.enabled\":\"true\",\"localcopy.path\":"
                + env.bean(ObjectMapper.class).writeValueAsString(folder.toString()) + ",\"localcopy.retention\":\"5\"}");
        open();
        assertTrue(onEdt(() -> button("localcopy.options.enabled").isSelected()
                && !button("localcopy.options.enabled").isEnabled()));
        assertEquals(folder.toString(), onEdt(() -> localPath().getText()));
        assertFalse(onEdt(() -> localPath().isEnabled() || networkPath().isEnabled()
                || button("localcopy.options.local.path").isEnabled()));
        JSpinner retention = onEdt(() -> find(page(), JSpinner.class, s -> true).get());
        assertEquals(5, onEdt(retention::getValue));
        assertFalse(onEdt(retention::isEnabled));

        pressOk(true);
        LocalCopyTransferModel saved = saved();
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
        selectPage(strRes.getString("ui.global.exclusions.page.title"));
        await("the next page", () -> find(dialog, ExclusionsPage.class, Component::isShowing).isPresent());
        Files.delete(folder);

        pressOk(false);
        assertEquals("<html>The folder " + folder + " does not exist.</html>", dismissMessage());
        await("the dialog closes", () -> !dialog.isShowing());
        assertFalse(Files.exists(env.stateDir().resolve("localcopy.json")));
    }

    /** The Email page reads the local copy (for its notification); an untouched local copy is not sent back. */
    @Test
    void untouchedLocalCopyDoesNotStopOtherPagesFromSaving() throws Exception {
        String stored = "{\"enabled\":true,\"path\":" + env.bean(ObjectMapper.class).writeValueAsString(
                dir.resolve("unplugged").toString()) + ",\"copiesToKeep\":1}";
        Files.writeString(env.stateDir().resolve("localcopy.json"), stored);
        open("ui.email.page.title", EmailPage.class);
        AbstractButton restores = onEdt(() -> find(dialog, AbstractButton.class,
                b -> strRes.getString("email.sending.option.check.restores").equals(b.getText())).get());
        edt(restores::doClick);
        edt(restores::doClick);
        pressOk(true);
        assertTrue(Files.exists(env.stateDir().resolve("email.json")), "the email settings are saved");
        assertEquals(stored, Files.readString(env.stateDir().resolve("localcopy.json")));
    }

    /* driving the dialog */

    private void open() throws Exception {
        open("ui.local.backup.copy.page.title", LocalCopyPage.class);
    }

    private void open(String titleKey, Class<? extends Component> page) throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
        await("the options dialog", () -> showingWindow(w -> w instanceof OptionsDialog).isPresent());
        dialog = onEdt(() -> (OptionsDialog) showingWindow(w -> w instanceof OptionsDialog).get());
        selectPage(strRes.getString(titleKey));
        await("the page", () -> find(dialog, page, Component::isShowing).isPresent());
    }

    private void selectPage(String title) throws Exception {
        edt(() -> {
            JTree tree = find(dialog, JTree.class, t -> true).get();
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
        });
    }

    private void pressOk(boolean awaitClose) throws Exception {
        AbstractButton ok = onEdt(() -> find(dialog, AbstractButton.class,
                b -> strRes.getString("ui.ok").equals(b.getText())).get());
        await("OK enabled", ok::isEnabled);
        SwingUtilities.invokeLater(ok::doClick);
        if (awaitClose) {
            await("the dialog closes", () -> !dialog.isShowing());
        }
    }

    /** Waits for the error message over the dialog, closes it and answers its text. */
    private String dismissMessage() throws Exception {
        await("a message", () -> showingWindow(w -> w != dialog && w instanceof JDialog).isPresent());
        return onEdt(() -> {
            JDialog message = (JDialog) showingWindow(w -> w != dialog && w instanceof JDialog).get();
            String text = String.valueOf(find(message, JOptionPane.class, p -> true).get().getMessage());
            message.dispose();
            return text;
        });
    }

    private static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private LocalCopyPage page() {
        return find(dialog, LocalCopyPage.class, p -> true).get();
    }

    /** The check box or radio button with the text of the key. */
    private AbstractButton button(String key) {
        return find(page(), AbstractButton.class, b -> strRes.getString(key).equals(b.getText())).get();
    }

    private JTextField localPath() {
        return find(page(), ShrinkableTextField.class, f -> true).get();
    }

    private JTextField networkPath() {
        return find(page(), ShrinkableTextField.class, f -> f != localPath()).get();
    }

    private JPasswordField password() {
        return find(page(), JPasswordField.class, f -> true).get();
    }

    private LocalCopyTransferModel saved() throws Exception {
        return env.bean(ObjectMapper.class).readValue(env.stateDir().resolve("localcopy.json").toFile(), LocalCopyTransferModel.class);
    }
}
