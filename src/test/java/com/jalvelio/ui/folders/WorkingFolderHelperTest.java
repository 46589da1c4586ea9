/*
 * Drives the working-folders dialog through WorkingFoldersEditor on a running TestAgent and checks
 * the moves that cannot simply be done. Each test starts with a data folder that holds
 * history/a.dat and history/d1/b.dat. It opens the dialog with edit, types a path and presses OK
 * with accept, then calls answer once for each message box, in the order the dialog shows them.
 * assertUnchanged sets out what a refused move must leave in place: both files, the DB_DIR setting
 * and the model's data folder.
 */
package com.jalvelio.ui.folders;

import static com.jalvelio.agentframework.util.Shortcuts.$S;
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
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.UiSettings;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moves of the working-folders dialog (as the Options pages open it) when they cannot simply be done. */
class WorkingFolderHelperTest {

    /**
     * A fresh directory for each test; TestAgent.start builds the agent's files in it, and the
     * tests create their targets beside it.
     */
    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private UiSettings settings;
    private WorkingFoldersModel model;
    private Path data;
    private Path history;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
        // The dialog writes into this transaction, so the tests read DB_DIR and LOG_DIR from this
        // same object to see what it stored.
        settings = env.bean(ConnectedUiSettings.class).beginTransaction();
        model = env.bean(WorkingFoldersModelFactory.class).create(settings);
        // The data folder comes from the model. history under it gets one file at its top and one
        // in a subfolder, so a move has both files and folders to copy.
        data = Path.of(model.getDataFolder().getPath());
        history = data.resolve("history");
        Files.createDirectories(history.resolve("d1"));
        Files.writeString(history.resolve("a.dat"), "a");
        Files.writeString(history.resolve("d1/b.dat"), "b");
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void aTargetThatIsAFileIsRefused() throws Exception {
        // The first target is a plain file, so history cannot be created under it. The second is a
        // folder that already holds a file named history, which brings the separate "is a file"
        // message.
        Path file = Files.writeString(dir.resolve("file"), "x");
        Path historyFile = Files.writeString(Files.createDirectories(dir.resolve("other")).resolve("history"), "x");
        Window dialog = edit(WorkingFolderOption.EDIT_DATA);

        accept(dialog, file.toString());
        assertTrue(answer().contains("The folder " + file.resolve("history") + " cannot be created."));
        accept(dialog, historyFile.getParent().toString());
        assertTrue(answer().contains("The new data folder is a file, not a folder."));

        assertTrue(dialog.isShowing());
        assertUnchanged();
    }

    @Test
    void anIncompleteCopyKeepsTheOldFolder() throws Exception {
        Path target = dir.resolve("target");
        // A folder sits where a.dat would be copied, so that file cannot be copied. The two
        // messages that follow are answered in turn, and the old folder stays as it was.
        Files.createDirectories(target.resolve("history/a.dat/in the way"));
        Window dialog = edit(WorkingFolderOption.EDIT_DATA);

        accept(dialog, target.toString());
        assertEquals("The data files could not all be copied: the old folder is kept.", answer());
        assertEquals($S("D_U_P_data_files_not_moved"), answer());

        assertTrue(dialog.isShowing());
        assertUnchanged();
    }

    @Test
    void aTargetInsideTheOldFolderIsFilledAndTheRestDeleted() throws Exception {
        // The target lies inside the old history folder. The test expects the "not deleted
        // completely" warning, yet still a closed dialog, the copied tree under target/history,
        // both old files gone and DB_DIR set to the target.
        Path target = history.resolve("moved");
        Window dialog = edit(WorkingFolderOption.EDIT_DATA);

        accept(dialog, target.toString());
        assertEquals("The old data folder could not be deleted completely.", answer());

        await("the dialog closes", () -> !dialog.isShowing());
        assertEquals("b", Files.readString(target.resolve("history/d1/b.dat")));
        assertFalse(Files.exists(history.resolve("a.dat")) || Files.exists(history.resolve("d1/b.dat")));
        assertEquals(target.toString(), settings.getString(UserSetting.DB_DIR.getKey()));
    }

    @Test
    void withNothingToMoveTheFolderIsJustSwitched() throws Exception {
        // no history yet: a pasted path with spaces around it
        Path newData = dir.resolve("new data");
        // Reverse order puts each path before its parents, so every folder is already empty when
        // it is deleted.
        Files.walk(history).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Window dialog = edit(WorkingFolderOption.EDIT_DATA);
        // The spaces around the path are expected to be trimmed: DB_DIR and the model must hold
        // the bare path.
        accept(dialog, " " + newData + " ");
        await("the dialog closes", () -> !dialog.isShowing());
        assertTrue(Files.isDirectory(newData.resolve("history")));
        assertEquals(newData.toString(), settings.getString(UserSetting.DB_DIR.getKey()));
        assertEquals(newData.toString(), model.getDataFolder().getPath());

        // the logs are not to be moved
        Path logs = Path.of(model.getLogsFolder().getPath());
        Files.writeString(logs.resolve("a.log"), "a");
        Path newLogs = dir.resolve("new logs");
        Window logsDialog = edit(WorkingFolderOption.EDIT_LOGS);
        // The logs dialog's only check box is taken as the move option. Clearing it switches the
        // folder without copying a.log, which the assertions below check.
        edt(() -> find(logsDialog, JCheckBox.class, b -> true).get().setSelected(false));
        accept(logsDialog, newLogs.toString());
        await("the dialog closes", () -> !logsDialog.isShowing());
        assertTrue(Files.exists(logs.resolve("a.log")) && Files.isDirectory(newLogs));
        assertFalse(Files.exists(newLogs.resolve("a.log")));
        assertEquals(newLogs.toString(), settings.getString(UserSetting.LOG_DIR.getKey()));
        assertEquals(newLogs.toString(), model.getLogsFolder().getPath());
    }

    private void assertUnchanged() throws Exception {
        assertEquals("b", Files.readString(history.resolve("d1/b.dat")));
        assertTrue(Files.exists(history.resolve("a.dat")));
        assertEquals(data.toString(), settings.getString(UserSetting.DB_DIR.getKey()));
        assertEquals(data.toString(), model.getDataFolder().getPath());
    }

    private Window edit(WorkingFolderOption option) throws Exception {
        WorkingFoldersEditor editor = env.bean(WorkingFoldersEditor.class);
        // edit runs later on the EDT, so this thread goes on to wait for the dialog. It is matched
        // by the title that the option resolves through the string resources.
        SwingUtilities.invokeLater(() -> editor.edit(null, settings, model, option));
        String title = option.getTitle().toText(strRes);
        await("the working-folders dialog", () -> showingWindow(w -> w instanceof Dialog
                && title.equals(((Dialog) w).getTitle())).isPresent());
        // The same test is run again to fetch the window once await has seen it showing.
        return showingWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())).get();
    }

    /** Types the path and presses OK. */
    private static void accept(Window dialog, String path) throws Exception {
        // The path is typed and the OK button found in one EDT step.
        AbstractButton ok = onEdt(() -> {
            find(dialog, JTextField.class, f -> true).get().setText(path);
            return find(dialog, AbstractButton.class, b -> "OkButton".equals(b.getName())).get();
        });
        // The click is queued rather than run here, so this thread is not held by any message box
        // the click brings up.
        SwingUtilities.invokeLater(ok::doClick);
    }

    /** Waits for a message box, answers it with the look and feel's OK and returns its message. */
    private static String answer() throws Exception {
        // The button is matched by the look and feel's OK text, since message boxes label their
        // buttons with it.
        return OptionsDriver.answer(UIManager.getString("OptionPane.okButtonText"));
    }
}
