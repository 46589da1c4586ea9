/*
 * Tests the Disk usage page. The page shows the data folder and the minimize-disk-usage check box,
 * and its working-folders dialog moves the history folder to a new data folder. The tests cover a
 * completed move, a cancelled one, and a profile that locks both controls. Before each test, a
 * history folder is created under the agent's DB_DIR with one file at its top and one in a
 * subfolder, so the move can be checked file by file. Texts are looked up through $S or
 * StringResource keys, components are found by predicates, and saved values are read back from the
 * agent settings after OK.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.testing.OptionsDriver.clickIn;
import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.ShrinkableLabel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Disk usage page of the Options dialog and its working-folders dialog, against the stand-in agent. */
class DiskUsagePageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    /**
     * The history folder under DB_DIR; the page shows its parent, which is DB_DIR itself, as the
     * data folder.
     */
    private Path history;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
        history = Path.of(env.agent.getSettings().get(UserSetting.DB_DIR), "history");
        // The file in the subfolder shows whether the move also carries nested folders.
        Files.createDirectories(history.resolve("d1"));
        Files.writeString(history.resolve("a.dat"), "a");
        Files.writeString(history.resolve("d1/b.dat"), "b");
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void changedDataFolderAndMinimizeDiskUsageAreSavedOnOk() throws Exception {
        env.agent.getSettings().set(UserSetting.BACKUP_MINIMIZE_DISKUSAGE.getKey(), "true");
        Path target = dir.resolve("new data");
        OptionsDriver options = openDiskUsagePage();
        assertEquals(history.getParent().toString(), onEdt(() -> dataFolderLabel(options.dialog)));
        JCheckBox minimize = minimizeCheckBox(options.dialog);
        assertTrue(onEdt(minimize::isSelected));
        // Unticked now, but only saved by the final OK.
        edt(() -> minimize.setSelected(false));

        Window folders = openChangeDialog(options.dialog);
        JTextField field = onEdt(() -> find(folders, JTextField.class, f -> true).get());
        // The dialog's OK button is found by component name, not caption.
        AbstractButton ok = onEdt(() -> find(folders, AbstractButton.class, b -> "OkButton".equals(b.getName())).get());
        // Both the filesystem root and an empty text leave OK disabled; a real target path enables
        // it.
        assertFalse(typeAndCheckOk(field, ok, "/"), "the root is refused");
        assertFalse(typeAndCheckOk(field, ok, ""), "a path is required");
        assertTrue(typeAndCheckOk(field, ok, target.toString()));
        // Queued with invokeLater, so this thread is free to wait for the progress box that
        // follows.
        SwingUtilities.invokeLater(ok::doClick);

        // The move shows a progress box with that title, which must appear before the dialog's
        // closing is awaited.
        await("the progress box", () -> showingWindow(w -> w instanceof Dialog
                && $S("D_U_P_Copying_files").equals(((Dialog) w).getTitle())).isPresent());
        await("the working-folders dialog closes", () -> !folders.isShowing());
        // Both files arrive under target/history with their contents, and the old history folder
        // is gone, so the data was moved.
        assertEquals("b", Files.readString(target.resolve("history/d1/b.dat")));
        assertTrue(Files.exists(target.resolve("history/a.dat")));
        assertFalse(Files.exists(history), "the old history folder is deleted");
        // The label shows the new folder even before the Options dialog's OK.
        assertEquals(target.toString(), onEdt(() -> dataFolderLabel(options.dialog)));

        options.okAndWaitClosed();
        // OK stores the new folder in DB_DIR and the unticked box as "false".
        assertEquals(target.toString(), env.agent.getSettings().get(UserSetting.DB_DIR));
        assertEquals("false", env.agent.getSettings().get(UserSetting.BACKUP_MINIMIZE_DISKUSAGE));
    }

    @Test
    void cancelInTheWorkingFoldersDialogKeepsEverything() throws Exception {
        Path target = dir.resolve("new data");
        String current = history.getParent().toString();
        OptionsDriver options = openDiskUsagePage();
        Window folders = openChangeDialog(options.dialog);
        // A target is typed but then cancelled, so nothing is created or copied and the label
        // stays as it was.
        edt(() -> find(folders, JTextField.class, f -> true).get().setText(target.toString()));
        clickIn(folders, $S("Cancel"));
        await("the working-folders dialog closes", () -> !folders.isShowing());
        assertEquals(current, onEdt(() -> dataFolderLabel(options.dialog)));
        assertFalse(Files.exists(target));
        assertEquals("b", Files.readString(history.resolve("d1/b.dat")));

        options.okAndWaitClosed();
        // DB_DIR keeps its old value even after OK on the Options dialog.
        assertEquals(current, env.agent.getSettings().get(UserSetting.DB_DIR));
    }

    @Test
    void profiledFolderAndCheckBoxCannotBeChanged() throws Exception {
        // The Java literal holds two leading backslashes and single ones after; the replace
        // doubles them again so the JSON value decodes to the same path.
        String unc = "\\\\srv\\share\\data";
        Files.writeString(env.stateDir().resolve("profile.json"),
                "{\"db.dir\":\"" + unc.replace("\\", "\\\\") + "\",\"backup.minimize.diskusage\":true}");
        OptionsDriver options = openDiskUsagePage();
        JCheckBox minimize = minimizeCheckBox(options.dialog);
        // The profile's true shows as selected but disabled.
        assertTrue(onEdt(() -> minimize.isSelected() && !minimize.isEnabled()));
        // For the profiled path, a warning label under that key must be showing.
        assertTrue(onEdt(() -> find(options.dialog, JLabel.class, l -> $S("D_U_P_unc_path_warning").equals(l.getText())).get().isShowing()));

        Window folders = openChangeDialog(options.dialog);
        // In the working-folders dialog, the path field and the browse button are both disabled.
        assertFalse(onEdt(() -> find(folders, JTextField.class, f -> true).get().isEnabled()));
        assertFalse(onEdt(() -> find(folders, AbstractButton.class, b -> $S("D_U_P_Working_Browse").equals(b.getText())).get().isEnabled()));
        clickIn(folders, $S("Ok"));
        await("the working-folders dialog closes", () -> !folders.isShowing());

        options.okAndWaitClosed();
        Path stored = env.stateDir().resolve("settings.json");
        // Passes when settings.json is absent or lacks db.dir, so the profiled folder is never
        // written to the agent's settings.
        assertFalse(Files.exists(stored) && Files.readString(stored).contains("db.dir"), "the profiled folder is not sent");
    }

    private OptionsDriver openDiskUsagePage() throws Exception {
        return OptionsDriver.openAt(env, "ui.disk.usage.page.title", DiskUsagePage.class);
    }

    private Window openChangeDialog(Window options) throws Exception {
        // Clicks the button whose text comes from that key, which opens the working-folders
        // dialog.
        clickIn(options, $S("L_P_Logging_browse"));
        String title = strRes.getString("ui.folders.data.title");
        // await only reports that the dialog is present, so the dialog is looked up again to
        // return it.
        await("the working-folders dialog", () -> showingWindow(w -> w instanceof Dialog
                && title.equals(((Dialog) w).getTitle())).isPresent());
        return showingWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())).get();
    }

    /**
     * Sets the text and reads OK's state in one EDT task; Swing document listeners run during
     * setText, so the state already reflects the new text.
     */
    private static boolean typeAndCheckOk(JTextField field, AbstractButton ok, String text) throws Exception {
        return onEdt(() -> {
            field.setText(text);
            return ok.isEnabled();
        });
    }

    /** The data folder the page shows (call on the EDT). */
    private static String dataFolderLabel(Window options) {
        // The first showing ShrinkableLabel holds the folder path. Call it on the EDT.
        return find(options, ShrinkableLabel.class, Component::isShowing).get().getText();
    }

    private static JCheckBox minimizeCheckBox(Window options) throws Exception {
        // Found by its caption, which comes from that key.
        return onEdt(() -> find(options, JCheckBox.class, b -> $S("D_U_P_streaming_backup_label").equals(b.getText())).get());
    }
}
