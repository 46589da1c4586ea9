package com.jalvelio.ui.options;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.pages.AbstractOptionsPage;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.DiskUsagePage;
import com.jalvelio.ui.options.pages.ScriptsPage;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Options dialog as the program opens it through the OptionsDialogService bean, against the stand-in agent. */
class OptionsDialogTest {

    private static final String MINIMIZE = UserSetting.BACKUP_MINIMIZE_DISKUSAGE.getKey();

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

    private OptionsDialog openAtSchedulePage() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupSchedulePage(null));
        await("the options dialog", () -> showingWindow(w -> w instanceof OptionsDialog).isPresent());
        OptionsDialog dialog = onEdt(() -> (OptionsDialog) showingWindow(w -> w instanceof OptionsDialog).get());
        awaitPage(dialog, BackupSchedulePanel.class);
        return dialog;
    }

    private static void select(OptionsDialog dialog, String title) throws Exception {
        onEdt(() -> {
            JTree tree = find(dialog, JTree.class, t -> true).get();
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
            return null;
        });
    }

    private static void awaitPage(OptionsDialog dialog, Class<? extends AbstractOptionsPage> page) throws Exception {
        await(page.getSimpleName(), () -> find(dialog, page, Component::isShowing).isPresent());
    }

    /** The showing check box with the text (call on the EDT). */
    private static JCheckBox checkBox(OptionsDialog dialog, String text) {
        return find(dialog, JCheckBox.class, b -> b.isShowing() && text.equals(b.getText())).get();
    }

    /** Ticks "run automatically", types the time and keeps the one day (none if null). */
    private static void editSchedule(OptionsDialog dialog, DayOfWeek keep) throws Exception {
        onEdt(() -> {
            checkBox(dialog, "Run backups automatically").setSelected(true);
            timeField(dialog).setText("07:45");
            for (DayOfWeek day : DayOfWeek.values()) {
                checkBox(dialog, day.getDisplayName(TextStyle.SHORT, Locale.getDefault())).setSelected(day == keep);
            }
            return null;
        });
    }

    private static JTextField timeField(OptionsDialog dialog) {
        return ((JSpinner.DefaultEditor) find(dialog, JSpinner.class, Component::isShowing).get().getEditor()).getTextField();
    }

    /** The message of the showing option pane; presses its OK. */
    private String answerMessage() throws Exception {
        await("a message", () -> showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent()).isPresent());
        return onEdt(() -> {
            Window w = showingWindow(x -> find(x, JOptionPane.class, p -> true).isPresent()).get();
            JButton ok = find(w, JButton.class, b -> strRes.getString("ui.ok").equals(b.getText())).get();
            SwingUtilities.invokeLater(ok::doClick);
            return String.valueOf(find(w, JOptionPane.class, p -> true).get().getMessage());
        });
    }

    private static void awaitClosed() throws Exception {
        await("the dialog closes", () -> showingWindow(w -> w instanceof OptionsDialog).isEmpty());
    }

    @Test
    void treeSwitchKeepsTheLeftPageAndOkCommitsEveryModelAndTheSettings() throws Exception {
        OptionsDialog dialog = openAtSchedulePage();
        editSchedule(dialog, DayOfWeek.MONDAY);

        select(dialog, strRes.getString("ui.disk.usage.page.title"));
        awaitPage(dialog, DiskUsagePage.class);
        onEdt(() -> {
            checkBox(dialog, "Minimize disk usage during backup").setSelected(true);
            return null;
        });
        click(strRes.getString("ui.ok"));

        awaitClosed();
        String schedule = Files.readString(env.stateDir().resolve("schedule.json"));
        assertTrue(schedule.contains("MONDAY") && !schedule.contains("TUESDAY"), schedule);
        assertEquals("07:45", env.agent.getSettings().get(UserSetting.SCHEDULER_TIME));
        assertEquals("true", env.agent.getSettings().get(UserSetting.SCHEDULER_ACTIVE));
        assertEquals("true", env.agent.getSettings().get(MINIMIZE));
    }

    @Test
    void cancelAndEscapeCloseWithoutSaving() throws Exception {
        OptionsDialog dialog = openAtSchedulePage();
        editSchedule(dialog, DayOfWeek.MONDAY);
        select(dialog, strRes.getString("ui.disk.usage.page.title"));
        awaitPage(dialog, DiskUsagePage.class);
        click(strRes.getString("ui.cancel"));
        awaitClosed();

        OptionsDialog again = openAtSchedulePage();
        select(again, strRes.getString("ui.disk.usage.page.title"));
        awaitPage(again, DiskUsagePage.class);
        onEdt(() -> {
            JCheckBox box = checkBox(again, "Minimize disk usage during backup");
            box.setSelected(true);
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        awaitClosed();

        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
        assertEquals("false", env.agent.getSettings().get(UserSetting.SCHEDULER_ACTIVE));
        assertEquals("false", env.agent.getSettings().get(MINIMIZE));
    }

    @Test
    void aPageThatDoesNotValidateKeepsTheUserOnItWithTheMessage() throws Exception {
        OptionsDialog dialog = openAtSchedulePage();
        select(dialog, strRes.getString("ui.backup.scripts.page.title"));
        awaitPage(dialog, ScriptsPage.class);
        onEdt(() -> {
            checkBox(dialog, "Run this command before each backup").setSelected(true);
            return null;
        });

        select(dialog, strRes.getString("ui.backup.schedule.page.title"));

        assertEquals("Enter the path of the script to run before each backup.", answerMessage());
        awaitPage(dialog, ScriptsPage.class);
        await("the tree back on the page", () -> strRes.getString("ui.backup.scripts.page.title").equals(
                find(dialog, JTree.class, t -> true).get().getSelectionPath().getLastPathComponent().toString()));
        assertTrue(dialog.isShowing());
    }

    @Test
    void aSettingsRetrievalRefreshesTheOpenPages() throws Exception {
        Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\",\"groupName\":\"sales\","
                + "\"accountServerName\":\"ds.example.net\",\"accountServerPort\":4401,\"accountLimit\":1048576}");
        OptionsDialog dialog = openAtSchedulePage();
        JCheckBox active = onEdt(() -> checkBox(dialog, "Run backups automatically"));
        assertTrue(onEdt(active::isEnabled));

        // the administrator's profile arrives with the account settings
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"scheduler.active\":\"true\",\"scheduler.time\":\"06:30\"}");
        select(dialog, strRes.getString("ui.backup.account.page.title"));
        click(strRes.getString("ui.retrieve.settings"));
        await("the retrieval", () -> env.agent.getSettings().get(UserSetting.BACKUP_ACCOUNT_LIMIT) != null
                && showingWindow(w -> w.getClass().getSimpleName().equals("GenericProgressDialog")).isEmpty());
        select(dialog, strRes.getString("ui.backup.schedule.page.title"));
        awaitPage(dialog, BackupSchedulePanel.class);

        await("the schedule locked", () -> !active.isEnabled() && active.isSelected());
        assertEquals("06:30", onEdt(() -> timeField(dialog).getText()));
    }

    @Test
    void aCommitTheAgentRefusesShowsItsMessageAndCloses() throws Exception {
        OptionsDialog dialog = openAtSchedulePage();
        editSchedule(dialog, null);
        click(strRes.getString("ui.ok"));

        assertEquals("<html>Select at least one day for the automatic backups.</html>", answerMessage());
        awaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
    }
}
