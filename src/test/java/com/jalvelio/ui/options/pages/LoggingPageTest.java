/*
 * Tests the Logging page of the Options dialog against an agent whose settings object the tests
 * read and change directly, so they can seed values before opening the dialog and check them after
 * OK. Files are written into the log folder named by LOG_DIR at setup. This shows that moving the
 * folder and Delete now touch only .log and .log_summary files directly in that folder, and that
 * deletion takes only files older than the configured days. Confirmation and error boxes are
 * closed through answer, which returns their text. Profiled settings are seeded through
 * profile.json before the page opens.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.testing.OptionsDriver.answer;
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
import com.jalvelio.stubs.agent.Settings;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Logging page of the Options dialog against the stand-in agent: its settings, log deletion and log folder. */
class LoggingPageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private Settings agentSettings;
    private Path logs;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
        agentSettings = env.agent.getSettings();
        // The log folder is read from the agent's settings once, at start. A later test points
        // LOG_DIR elsewhere without updating this field.
        logs = Path.of(agentSettings.get(UserSetting.LOG_DIR));
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void settingsAndMovedLogFolderAreSavedOnOk() throws Exception {
        // The mix of files shows what the move takes: top-level .log and .log_summary files, but
        // not other files or logs in subfolders.
        for (String name : new String[] {"a.log", "a.log_summary", "notes.txt", "sub/b.log"}) {
            Files.createDirectories(logs.resolve(name).getParent());
            Files.writeString(logs.resolve(name), name);
        }
        agentSettings.set(UserSetting.LOG_DELETEOLD.getKey(), "true");
        agentSettings.set(UserSetting.JALVELIO_LOG_DEBUG.getKey(), "true");
        Path target = dir.resolve("new logs");
        OptionsDriver driver = openLoggingPage();
        Window options = driver.dialog;
        JCheckBox deleteOld = checkBox(options, "L_P_Logging_delete_old");
        JCheckBox debug = checkBox(options, "L_P_Logging_application_debug");
        JSpinner days = days(options);
        // The level combo is the first showing JComboBox in the dialog.
        JComboBox<?> level = onEdt(() -> find(options, JComboBox.class, Component::isShowing).get());
        assertEquals($S("INFO"), onEdt(() -> level.getSelectedItem().toString()));
        // No day count is seeded, so the spinner shows 30 when the page opens.
        assertEquals(30, (Integer) onEdt(days::getValue));
        assertTrue(onEdt(() -> deleteOld.isSelected() && debug.isSelected() && deleteNow(options).isEnabled()));
        edt(() -> {
            // Index 0 is the first level in the list; it is expected to be saved as FINE.
            level.setSelectedIndex(0);
            days.setValue(7);
            deleteOld.setSelected(false);
            debug.setSelected(false);
        });

        // Browse opens the working-folders dialog. The logs are moved when that dialog's OK is
        // pressed, before the Options dialog's OK.
        clickIn(options, $S("L_P_Logging_browse"));
        Window folders = dialogTitled(strRes.getString("ui.folders.logs.title"));
        JTextField folder = onEdt(() -> find(folders, JTextField.class, f -> true).get());
        edt(() -> folder.setText(target.toString()));
        clickIn(folders, $S("Ok"));
        await("the working-folders dialog closes", () -> !folders.isShowing());
        // The moved file keeps its content.
        assertEquals("a.log", Files.readString(target.resolve("a.log")));
        assertTrue(Files.exists(target.resolve("a.log_summary")));
        assertFalse(Files.exists(logs.resolve("a.log")) || Files.exists(logs.resolve("a.log_summary")));
        assertTrue(Files.exists(logs.resolve("notes.txt")) && Files.exists(logs.resolve("sub/b.log")));

        driver.okAndWaitClosed();
        // The page's other settings reach the agent only on the Options OK.
        assertEquals("FINE", agentSettings.get(UserSetting.LOG_LEVEL));
        assertEquals("false", agentSettings.get(UserSetting.LOG_DELETEOLD));
        assertEquals("7", agentSettings.get(UserSetting.LOG_DELETEOLD_DAYS));
        assertEquals("false", agentSettings.get(UserSetting.JALVELIO_LOG_DEBUG));
        assertEquals(target.toString(), agentSettings.get(UserSetting.LOG_DIR));
    }

    @Test
    void deleteNowAsksThenDeletesTheOldLogsOnTheAgentAndShowsAnError() throws Exception {
        // 31 days is past the 30-day count, so the old files qualify for deletion while new.log,
        // written just now, does not.
        Instant old = Instant.now().minus(Duration.ofDays(31));
        for (String name : new String[] {"old.log", "old.log_summary", "old.txt", "new.log"}) {
            Path file = Files.writeString(logs.resolve(name), name);
            if (name.startsWith("old")) {
                Files.setLastModifiedTime(file, FileTime.from(old));
            }
        }
        agentSettings.set(UserSetting.LOG_DELETEOLD.getKey(), "true");
        OptionsDriver driver = openLoggingPage();
        Window options = driver.dialog;
        AbstractButton deleteNow = onEdt(() -> deleteNow(options));

        clickIn(options, $S("L_P_Logging_delete_now"));
        // The confirmation names the 30 days. Answering No must not start any task on the agent.
        assertEquals("Delete the logs older than 30 days now?", answer($S("L_P_Confirm_no")));
        assertTrue(env.agent.getTasks().list().isEmpty(), "No starts nothing");

        clickIn(options, $S("L_P_Logging_delete_now"));
        answer($S("L_P_Confirm_yes"));
        awaitDeletionDone(options);
        // Only the old .log and .log_summary files are deleted; old.txt is old but is not a log.
        assertFalse(Files.exists(logs.resolve("old.log")) || Files.exists(logs.resolve("old.log_summary")));
        assertTrue(Files.exists(logs.resolve("old.txt")) && Files.exists(logs.resolve("new.log")));

        // The folder is changed on the agent after the page has loaded, so the next deletion runs
        // against a missing folder and fails.
        agentSettings.set(UserSetting.LOG_DIR.getKey(), dir.resolve("missing").toString());
        clickIn(options, $S("L_P_Logging_delete_now"));
        answer($S("L_P_Confirm_yes"));
        // The failure appears in a message box that is closed with its standard OK text.
        String error = answer(UIManager.getString("OptionPane.okButtonText"));
        assertTrue(error.startsWith(strRes.getString("ui.logging.deletion.failed")), error);
        assertTrue(error.contains("cannot be read"), error);
        // The button comes back after a failed deletion too.
        assertTrue(onEdt(deleteNow::isEnabled));
    }

    @Test
    void daysOutOfRangeAreRefusedByDeleteNowAndOk() throws Exception {
        agentSettings.set(UserSetting.LOG_DELETEOLD.getKey(), "true");
        OptionsDriver driver = openLoggingPage();
        Window options = driver.dialog;
        JSpinner days = days(options);
        // The text is set in the spinner's editor without being committed; both Delete now and OK
        // must still refuse it.
        edt(() -> ((JSpinner.DefaultEditor) days.getEditor()).getTextField().setText("3651"));
        // 3651 is one above the top of the allowed range, 1 to 3650.
        String refused = "The number of days must be from 1 to 3650.";

        clickIn(options, $S("L_P_Logging_delete_now"));
        assertEquals(refused, answer(UIManager.getString("OptionPane.okButtonText")));
        driver.ok();
        assertEquals(refused, answer(UIManager.getString("OptionPane.okButtonText")));

        // Neither refusal closed the dialog, started a task or saved the day count.
        assertTrue(options.isShowing(), "the options dialog stays open");
        assertTrue(env.agent.getTasks().list().isEmpty());
        assertEquals("30", agentSettings.get(UserSetting.LOG_DELETEOLD_DAYS));
    }

    @Test
    void profiledDeletionSettingsStayDisabled() throws Exception {
        Path profile = env.stateDir().resolve("profile.json");
        // Both deletion settings are profiled, so the check box and the spinner must both be
        // disabled.
        Files.writeString(profile, "{\"log.deleteold\":true,\"log.deleteold.days\":10}");
        OptionsDriver driver = openLoggingPage();
        Window options = driver.dialog;
        JCheckBox deleteOld = checkBox(options, "L_P_Logging_delete_old");
        JSpinner days = days(options);
        assertEquals(10, (Integer) onEdt(days::getValue));
        assertFalse(onEdt(() -> deleteOld.isEnabled() || days.isEnabled()));
        clickIn(options, $S("L_P_Logging_delete_now"));
        // Delete now still runs with profiled settings, and the controls must be disabled again
        // once it ends.
        answer($S("L_P_Confirm_yes"));
        awaitDeletionDone(options);
        assertFalse(onEdt(() -> deleteOld.isEnabled() || days.isEnabled()), "still disabled after Delete now");
        driver.okAndWaitClosed();

        // Now only the day count is profiled, so the check box is free but the spinner must stay
        // disabled.
        Files.writeString(profile, "{\"log.deleteold.days\":10}");
        Window again = openLoggingPage().dialog;
        JCheckBox free = checkBox(again, "L_P_Logging_delete_old");
        JSpinner profiled = days(again);
        edt(() -> free.doClick());
        assertTrue(onEdt(() -> free.isSelected() && deleteNow(again).isEnabled()));
        assertFalse(onEdt(profiled::isEnabled), "the free check box does not enable the profiled days");
    }

    /** A fresh page added, showing, to a window on screen still reaches the agent's log deletion. */
    @Test
    void aPageAddedToAShowingWindowDeletesTheOldLogs() throws Exception {
        Path old = Files.writeString(logs.resolve("old.log"), "old");
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(Duration.ofDays(31))));
        agentSettings.set(UserSetting.LOG_DELETEOLD.getKey(), "true");
        OptionsDriver driver = openLoggingPage();
        // Builds a second, non-modal window and adds a new page, created by the dialog's own
        // factory, after the window is already showing; then the page is loaded.
        JDialog window = onEdt(() -> {
            JDialog dialog = new JDialog(driver.dialog, "Logging", false);
            dialog.setSize(700, 300);
            dialog.setVisible(true);
            AbstractOptionsPage page = driver.factory(strRes.getString("ui.logging.page.title")).createPanel();
            dialog.add(page);
            page.load();
            dialog.validate();
            return dialog;
        });

        clickIn(window, $S("L_P_Logging_delete_now"));
        answer($S("L_P_Confirm_yes"));
        // The deletion is checked through the file itself, because awaitDeletionDone looks for the
        // button in the Options dialog, not in this window.
        await("the old log deleted", () -> !Files.exists(old));
    }

    private OptionsDriver openLoggingPage() throws Exception {
        return OptionsDriver.openAt(env, "ui.logging.page.title", LoggingPage.class);
    }

    /** Waits until the agent's last log deletion has ended and the page's controls are back. */
    private void awaitDeletionDone(Window options) throws Exception {
        // Done means the agent's task list is not empty, its last task has a result, and the
        // button is enabled again. The list is fetched anew for each of these checks.
        await("the deletion ends", () -> !env.agent.getTasks().list().isEmpty()
                && env.agent.getTasks().list().get(env.agent.getTasks().list().size() - 1).getResult() != null
                && deleteNow(options).isEnabled());
    }

    private static JSpinner days(Window w) throws Exception {
        // The days spinner is the first showing JSpinner in the window.
        return onEdt(() -> find(w, JSpinner.class, Component::isShowing).get());
    }

    private static JCheckBox checkBox(Window w, String key) throws Exception {
        return onEdt(() -> find(w, JCheckBox.class, b -> $S(key).equals(b.getText())).get());
    }

    /** The Delete now button (call on the EDT). */
    private static AbstractButton deleteNow(Window w) {
        return find(w, AbstractButton.class, b -> $S("L_P_Logging_delete_now").equals(b.getText())).get();
    }

    private static Window dialogTitled(String title) throws Exception {
        // Waits until a showing dialog has exactly this title, then looks it up again to return
        // it.
        await("the dialog " + title, () -> showingWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())).isPresent());
        return showingWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())).get();
    }
}
