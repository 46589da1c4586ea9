/*
 * Tests the Backup schedule page and the Scripts page of the Options dialog. On the schedule page,
 * days load from schedule.json and the active flag and time load from agent settings, and edits
 * are saved on OK. Values in profile.json lock the controls and are not written back over the
 * agent's own. On the Scripts page, pre- and post-backup commands are saved through the agent's
 * /scripts endpoint and read back with RestTemplate, and a blank or missing path keeps the user on
 * the page. Controls are found by visible text through OptionsDriver.checkBox or by predicates
 * with find, and are touched only on the EDT.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.scripts.PostScriptModel;
import com.jalvelio.dto.scripts.PreScriptModel;
import com.jalvelio.dto.scripts.ScriptTaskModel;
import com.jalvelio.dto.scripts.ScriptsModel;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The Backup schedule and Scripts pages of the Options dialog, opened as the program opens it, against the stand-in agent. */
class BackupScheduleAndScriptsPageTest {

    /**
     * Check box captions that the driver finds by exact text, so they must match what the pages
     * show.
     */
    private static final String ACTIVE = "Run backups automatically";
    private static final String BEFORE = "Run this command before each backup";
    private static final String AFTER = "Run this command after each backup";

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

    /** Opens the dialog at the Backup schedule page, then picks the Scripts page. */
    private OptionsDriver openAtScriptsPage() throws Exception {
        OptionsDriver options = OptionsDriver.open(env, true);
        options.select(strRes.getString("ui.backup.scripts.page.title"));
        options.page(ScriptsPage.class);
        return options;
    }

    private static JCheckBox day(OptionsDriver options, DayOfWeek day) {
        // Day boxes are found by the short day name in the default locale, so the lookup follows
        // the locale the tests run under.
        return options.checkBox(day.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
    }

    /** The time field of the showing schedule page (call on the EDT). */
    private static JTextField timeField(OptionsDriver options) {
        // The first showing spinner is the time spinner, and its editor's text field holds the
        // time as text such as "21:15".
        return ((JSpinner.DefaultEditor) find(options.dialog, JSpinner.class, Component::isShowing).get().getEditor())
                .getTextField();
    }

    private ScriptsModel agentScripts() throws Exception {
        // Reads the scripts straight from the agent, so assertions see what OK actually saved, not
        // what the dialog still shows.
        return env.bean(RestTemplate.class).getForObject(env.agent.getBaseUri() + "/scripts", ScriptsModel.class);
    }

    @Test
    void theScheduleIsLoadedEditedAndSaved() throws Exception {
        // Only Tuesday and Thursday are selected at load.
        Files.writeString(env.stateDir().resolve("schedule.json"), "{\"days\":[\"TUESDAY\",\"THURSDAY\"]}");
        env.agent.getSettings().set(UserSetting.SCHEDULER_ACTIVE.getKey(), "true");
        env.agent.getSettings().set(UserSetting.SCHEDULER_TIME.getKey(), "21:15");
        OptionsDriver options = OptionsDriver.open(env, true);
        edt(() -> {
            // With no profile nothing is locked, so the box must be both selected and enabled.
            assertTrue(options.checkBox(ACTIVE).isSelected() && options.checkBox(ACTIVE).isEnabled());
            assertEquals("21:15", timeField(options).getText());
            // Checks all seven days, so a stray selection fails too; the day name labels the
            // failing assertion.
            for (DayOfWeek d : DayOfWeek.values()) {
                assertEquals(d == DayOfWeek.TUESDAY || d == DayOfWeek.THURSDAY, day(options, d).isSelected(), d.name());
            }
            day(options, DayOfWeek.TUESDAY).setSelected(false);
            day(options, DayOfWeek.SATURDAY).setSelected(true);
            // Sets the editor text directly, and OK must commit it to the setting.
            timeField(options).setText("05:05");
        });

        options.okAndWaitClosed();
        String schedule = Files.readString(env.stateDir().resolve("schedule.json"));
        // Checked by substring, so only the day names in schedule.json are asserted, not its
        // layout.
        assertTrue(schedule.contains("THURSDAY") && schedule.contains("SATURDAY") && !schedule.contains("TUESDAY"), schedule);
        assertEquals("05:05", env.agent.getSettings().get(UserSetting.SCHEDULER_TIME));
    }

    @Test
    void aProfiledScheduleIsShownLockedAndOkLeavesItAlone() throws Exception {
        // The agent's own time, which must survive the save.
        env.agent.getSettings().set(UserSetting.SCHEDULER_TIME.getKey(), "21:15");
        // The profile sets active and the time, so the page must show 06:30, not 21:15, and lock
        // the controls.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"scheduler.active\":\"true\",\"scheduler.time\":\"06:30\"}");
        OptionsDriver options = OptionsDriver.open(env, true);
        edt(() -> {
            assertTrue(options.checkBox(ACTIVE).isSelected());
            assertEquals("06:30", timeField(options).getText());
            assertFalse(options.checkBox(ACTIVE).isEnabled() || timeField(options).isEnabled()
                    || day(options, DayOfWeek.MONDAY).isEnabled());
            // A showing text area with the profiled message explains why the controls are locked.
            assertTrue(find(options.dialog, JTextArea.class, a -> a.isShowing()
                    && a.getText().equals(strRes.getString("ui.schedule.profiled"))).isPresent());
        });

        options.okAndWaitClosed();
        // After OK no schedule.json exists and settings.json still holds 21:15, so the profiled
        // values were not saved.
        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
        assertEquals("21:15", new ObjectMapper().readTree(env.stateDir().resolve("settings.json").toFile())
                .get(UserSetting.SCHEDULER_TIME.getKey()).asText());
    }

    @Test
    void preAndPostBackupScriptsAreChosenAndSaved() throws Exception {
        // writeString returns the path, and its string form is the command the page must send.
        String pre = Files.writeString(dir.resolve("pre.sh"), "#!/bin/sh\n").toString();
        String post = Files.writeString(dir.resolve("post.sh"), "#!/bin/sh\n").toString();
        OptionsDriver options = openAtScriptsPage();
        edt(() -> {
            options.checkBox(BEFORE).setSelected(true);
            options.checkBox("Abort the backup if the exit code is not 0").setSelected(true);
            options.checkBox(AFTER).setSelected(true);
            // Each lookup takes the first showing, enabled, empty text field. Once the first is
            // filled it no longer matches, so the second lookup lands on the next one. The pre
            // field must come first in the tree, and both fields become enabled once their boxes
            // are ticked.
            find(options.dialog, JTextField.class, f -> f.isShowing() && f.isEnabled() && f.getText().isEmpty()).get()
                    .setText(pre);
            find(options.dialog, JTextField.class, f -> f.isShowing() && f.isEnabled() && f.getText().isEmpty()).get()
                    .setText(post);
        });

        options.okAndWaitClosed();
        // get fails the test if the backup task or its pre script was not saved.
        ScriptTaskModel saved = agentScripts().getBackup().get();
        PreScriptModel savedPre = saved.getPre().get();
        assertTrue(savedPre.isEnabled() && savedPre.isAbortOnError());
        assertEquals(pre, savedPre.getCommand());
        // The filter turns a disabled post script into empty, so a post saved but not enabled
        // fails the comparison.
        assertEquals(Optional.of(post), saved.getPost().filter(PostScriptModel::isEnabled).map(PostScriptModel::getCommand));

        // Reopening the page must load the saved post script back.
        OptionsDriver again = openAtScriptsPage();
        assertTrue(onEdt(() -> again.checkBox(AFTER).isSelected()
                && find(again.dialog, JTextField.class, f -> f.isShowing() && f.getText().equals(post)).isPresent()));
    }

    @Test
    void aScriptThatCannotBeSavedKeepsTheUserOnThePageWithTheReasonAndTheAgentsScript() throws Exception {
        String post = Files.writeString(dir.resolve("post.sh"), "#!/bin/sh\n").toString();
        // Seeds the agent with a post script only, posting directly to the endpoint so the page
        // loads it from there.
        env.bean(RestTemplate.class).postForObject(env.agent.getBaseUri() + "/scripts", new ScriptsModel(Optional.of(
                new ScriptTaskModel(Optional.empty(), Optional.of(new PostScriptModel(true, post))))), Void.class);
        OptionsDriver options = openAtScriptsPage();
        JTextField path = onEdt(() -> find(options.dialog, JTextField.class, f -> f.isShowing() && f.getText().equals(post))
                .get());

        // A path of one space counts as missing, so OK is refused with a message.
        edt(() -> path.setText(" "));
        options.ok();
        assertEquals("Enter the path of the script to run after each backup.", options.answer());

        // A path that does not exist on the agent's computer is refused, and the message quotes
        // it.
        edt(() -> path.setText("/no/such/post.sh"));
        options.ok();
        assertTrue(options.answer().contains("not an existing file on the agent's computer: /no/such/post.sh"));

        // After both refusals, the dialog is still open on the Scripts page.
        assertTrue(onEdt(() -> options.dialog.isShowing()
                && find(options.dialog, ScriptsPage.class, Component::isShowing).isPresent()));
        // The agent still holds the seeded script, so the refused saves changed nothing there.
        assertEquals(Optional.of(post), agentScripts().getBackup().flatMap(ScriptTaskModel::getPost).map(PostScriptModel::getCommand));
    }
}
