/*
 * Opens the Options dialog through OptionsDriver on a TestAgent and drives its pages: OK, Cancel,
 * Escape, a page that does not validate, a settings retrieval and a commit the agent refuses.
 * Results are read back from the agent's state files and settings. editSchedule fills the schedule
 * page with run automatically, time 07:45 and at most one day, and timeField reaches its time
 * text. Calls that touch components go through edt or onEdt.
 */
package com.jalvelio.ui.options;

import static com.jalvelio.testing.OptionsDriver.edt;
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
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.DiskUsagePage;
import com.jalvelio.ui.options.pages.ScriptsPage;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Options dialog as the program opens it through the OptionsDialogService bean, against the stand-in agent. */
class OptionsDialogTest {

    /**
     * The settings key that the Minimize disk usage check box saves to.
     */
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
        env.close();
    }

    /** The time field of the showing schedule page (call on the EDT). */
    private static JTextField timeField(OptionsDriver options) {
        // The first showing spinner is taken as the schedule page's time spinner, and its default
        // editor's text field is returned.
        return ((JSpinner.DefaultEditor) find(options.dialog, JSpinner.class, Component::isShowing).get().getEditor())
                .getTextField();
    }

    /** Ticks "run automatically", types the time and keeps the one day (none if null). */
    private static void editSchedule(OptionsDriver options, DayOfWeek keep) throws Exception {
        // Day check boxes are found by each day's short display name in the default locale. Only
        // the kept day stays ticked, so a null keep clears all seven.
        edt(() -> {
            options.checkBox("Run backups automatically").setSelected(true);
            timeField(options).setText("07:45");
            for (DayOfWeek day : DayOfWeek.values()) {
                options.checkBox(day.getDisplayName(TextStyle.SHORT, Locale.getDefault())).setSelected(day == keep);
            }
        });
    }

    @Test
    void treeSwitchKeepsTheLeftPageAndOkCommitsEveryModelAndTheSettings() throws Exception {
        OptionsDriver options = OptionsDriver.open(env, true);
        // The schedule edits stay held while the tree switches to the disk usage page. OK must
        // then save the schedule and the minimize setting together.
        editSchedule(options, DayOfWeek.MONDAY);

        options.select(strRes.getString("ui.disk.usage.page.title"));
        options.page(DiskUsagePage.class);
        edt(() -> options.checkBox("Minimize disk usage during backup").setSelected(true));
        options.okAndWaitClosed();

        String schedule = Files.readString(env.stateDir().resolve("schedule.json"));
        // Only Monday was kept, so TUESDAY must not appear in the saved schedule.
        assertTrue(schedule.contains("MONDAY") && !schedule.contains("TUESDAY"), schedule);
        assertEquals("07:45", env.agent.getSettings().get(UserSetting.SCHEDULER_TIME));
        assertEquals("true", env.agent.getSettings().get(UserSetting.SCHEDULER_ACTIVE));
        assertEquals("true", env.agent.getSettings().get(MINIMIZE));
    }

    @Test
    void cancelAndEscapeCloseWithoutSaving() throws Exception {
        OptionsDriver options = OptionsDriver.open(env, true);
        editSchedule(options, DayOfWeek.MONDAY);
        options.select(strRes.getString("ui.disk.usage.page.title"));
        options.page(DiskUsagePage.class);
        // Cancel must drop the schedule edits, leaving no schedule.json.
        click(strRes.getString("ui.cancel"));
        options.awaitClosed();

        OptionsDriver again = OptionsDriver.open(env, true);
        again.select(strRes.getString("ui.disk.usage.page.title"));
        again.page(DiskUsagePage.class);
        edt(() -> {
            JCheckBox box = again.checkBox("Minimize disk usage during backup");
            box.setSelected(true);
            // Escape is sent as a key press on the check box right after ticking it. It must close
            // the dialog and drop that change, so both settings stay "false".
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        again.awaitClosed();

        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
        assertEquals("false", env.agent.getSettings().get(UserSetting.SCHEDULER_ACTIVE));
        assertEquals("false", env.agent.getSettings().get(MINIMIZE));
    }

    @Test
    void aPageThatDoesNotValidateKeepsTheUserOnItWithTheMessage() throws Exception {
        OptionsDriver options = OptionsDriver.open(env, true);
        options.select(strRes.getString("ui.backup.scripts.page.title"));
        options.page(ScriptsPage.class);
        // Script running is ticked with no path. Leaving the page must bring up the validation
        // message, put the tree back on this page and keep the dialog open.
        edt(() -> options.checkBox("Run this command before each backup").setSelected(true));

        options.select(strRes.getString("ui.backup.schedule.page.title"));

        assertEquals("Enter the path of the script to run before each backup.", options.answer());
        options.page(ScriptsPage.class);
        await("the tree back on the page", () -> strRes.getString("ui.backup.scripts.page.title").equals(
                find(options.dialog, JTree.class, t -> true).get().getSelectionPath().getLastPathComponent().toString()));
        assertTrue(options.dialog.isShowing());
    }

    @Test
    void aSettingsRetrievalRefreshesTheOpenPages() throws Exception {
        // An account is present so the page can retrieve settings. The profile is written only
        // after the dialog has opened with the schedule still editable.
        Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\",\"groupName\":\"sales\","
                + "\"accountServerName\":\"ds.example.net\",\"accountServerPort\":4401,\"accountLimit\":1048576}");
        OptionsDriver options = OptionsDriver.open(env, true);
        JCheckBox active = onEdt(() -> options.checkBox("Run backups automatically"));
        assertTrue(onEdt(active::isEnabled));

        // the administrator's profile arrives with the account settings
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"scheduler.active\":\"true\",\"scheduler.time\":\"06:30\"}");
        options.select(strRes.getString("ui.backup.account.page.title"));
        click(strRes.getString("ui.retrieve.settings"));
        // The retrieval is over once the account limit has reached the agent and no
        // GenericProgressDialog is showing.
        await("the retrieval", () -> env.agent.getSettings().get(UserSetting.BACKUP_ACCOUNT_LIMIT) != null
                && showingWindow(w -> w.getClass().getSimpleName().equals("GenericProgressDialog")).isEmpty());
        options.select(strRes.getString("ui.backup.schedule.page.title"));
        options.page(BackupSchedulePanel.class);

        // The profile's scheduler.active locks the check box ticked and disabled, and its time
        // 06:30 fills the time field.
        await("the schedule locked", () -> !active.isEnabled() && active.isSelected());
        assertEquals("06:30", onEdt(() -> timeField(options).getText()));
    }

    @Test
    void aCommitTheAgentRefusesShowsItsMessageAndCloses() throws Exception {
        OptionsDriver options = OptionsDriver.open(env, true);
        // A null day clears every day. The agent refuses the commit with an HTML message, the
        // dialog still closes, and no schedule is written.
        editSchedule(options, null);
        options.ok();

        assertEquals("<html>Select at least one day for the automatic backups.</html>", options.answer());
        options.awaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
    }
}
