package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.scripts.PostScriptModel;
import com.jalvelio.dto.scripts.PreScriptModel;
import com.jalvelio.dto.scripts.ScriptTaskModel;
import com.jalvelio.dto.scripts.ScriptsModel;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.OptionsDialogService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The Backup schedule and Scripts pages of the Options dialog, opened as the program opens it, against the stand-in agent. */
class BackupScheduleAndScriptsPageTest {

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
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        env.close();
    }

    /** Opens the dialog at the Backup schedule page, or at it and then at the page with the title. */
    private Window open(Class<? extends AbstractOptionsPage> page, String title) throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupSchedulePage(null));
        await("the schedule page", () -> showingWindow(w -> find(w, BackupSchedulePanel.class, Component::isShowing)
                .isPresent()).isPresent());
        Window dialog = onEdt(() -> showingWindow(w -> find(w, BackupSchedulePanel.class, p -> true).isPresent()).get());
        if (title != null) {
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
        await(page.getSimpleName(), () -> find(dialog, page, Component::isShowing).isPresent());
        return dialog;
    }

    /** Presses the button with the text in the window (no wait for a modal it opens). */
    private static void press(Window window, String text) throws Exception {
        onEdt(() -> {
            JButton button = find(window, JButton.class, b -> b.isShowing() && text.equals(b.getText())).get();
            SwingUtilities.invokeLater(button::doClick);
            return null;
        });
    }

    /** The message of the option pane the dialog shows; presses its OK. */
    private String answerMessage() throws Exception {
        await("a message", () -> showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent()).isPresent());
        Window pane = onEdt(() -> showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent()).get());
        String message = onEdt(() -> String.valueOf(find(pane, JOptionPane.class, p -> true).get().getMessage()));
        press(pane, strRes.getString("ui.ok"));
        await("the message closes", () -> !pane.isShowing());
        return message;
    }

    private static JCheckBox box(Window dialog, String text) {
        return find(dialog, JCheckBox.class, b -> b.isShowing() && text.equals(b.getText())).get();
    }

    private static JCheckBox day(Window dialog, DayOfWeek day) {
        return box(dialog, day.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
    }

    private static JTextField timeField(Window dialog) {
        return ((JSpinner.DefaultEditor) find(dialog, JSpinner.class, Component::isShowing).get().getEditor()).getTextField();
    }

    private ScriptsModel agentScripts() throws Exception {
        return env.bean(RestTemplate.class).getForObject(env.agent.getBaseUri() + "/scripts", ScriptsModel.class);
    }

    @Test
    void theScheduleIsLoadedEditedAndSaved() throws Exception {
        Files.writeString(env.stateDir().resolve("schedule.json"), "{\"days\":[\"TUESDAY\",\"THURSDAY\"]}");
        env.agent.getSettings().set(UserSetting.SCHEDULER_ACTIVE.getKey(), "true");
        env.agent.getSettings().set(UserSetting.SCHEDULER_TIME.getKey(), "21:15");
        Window dialog = open(BackupSchedulePanel.class, null);
        onEdt(() -> {
            assertTrue(box(dialog, ACTIVE).isSelected() && box(dialog, ACTIVE).isEnabled());
            assertEquals("21:15", timeField(dialog).getText());
            for (DayOfWeek d : DayOfWeek.values()) {
                assertEquals(d == DayOfWeek.TUESDAY || d == DayOfWeek.THURSDAY, day(dialog, d).isSelected(), d.name());
            }
            day(dialog, DayOfWeek.TUESDAY).setSelected(false);
            day(dialog, DayOfWeek.SATURDAY).setSelected(true);
            timeField(dialog).setText("05:05");
            return null;
        });

        press(dialog, strRes.getString("ui.ok"));

        await("the dialog closes", () -> !dialog.isShowing());
        String schedule = Files.readString(env.stateDir().resolve("schedule.json"));
        assertTrue(schedule.contains("THURSDAY") && schedule.contains("SATURDAY") && !schedule.contains("TUESDAY"), schedule);
        assertEquals("05:05", env.agent.getSettings().get(UserSetting.SCHEDULER_TIME));
    }

    @Test
    void aProfiledScheduleIsShownLockedAndOkLeavesItAlone() throws Exception {
        env.agent.getSettings().set(UserSetting.SCHEDULER_TIME.getKey(), "21:15");
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"scheduler.active\":\"true\",\"scheduler.time\":\"06:30\"}");
        Window dialog = open(BackupSchedulePanel.class, null);
        onEdt(() -> {
            assertTrue(box(dialog, ACTIVE).isSelected());
            assertEquals("06:30", timeField(dialog).getText());
            assertFalse(box(dialog, ACTIVE).isEnabled() || timeField(dialog).isEnabled()
                    || day(dialog, DayOfWeek.MONDAY).isEnabled());
            assertTrue(find(dialog, JTextArea.class, a -> a.isShowing()
                    && a.getText().equals(strRes.getString("ui.schedule.profiled"))).isPresent());
            return null;
        });

        press(dialog, strRes.getString("ui.ok"));

        await("the dialog closes", () -> !dialog.isShowing());
        assertFalse(Files.exists(env.stateDir().resolve("schedule.json")));
        assertEquals("21:15", new ObjectMapper().readTree(env.stateDir().resolve("settings.json").toFile())
                .get(UserSetting.SCHEDULER_TIME.getKey()).asText());
    }

    @Test
    void preAndPostBackupScriptsAreChosenAndSaved() throws Exception {
        String pre = Files.writeString(dir.resolve("pre.sh"), "#!/bin/sh\n").toString();
        String post = Files.writeString(dir.resolve("post.sh"), "#!/bin/sh\n").toString();
        Window dialog = open(ScriptsPage.class, strRes.getString("ui.backup.scripts.page.title"));
        onEdt(() -> {
            box(dialog, BEFORE).setSelected(true);
            box(dialog, "Abort the backup if the exit code is not 0").setSelected(true);
            box(dialog, AFTER).setSelected(true);
            find(dialog, JTextField.class, f -> f.isShowing() && f.isEnabled() && f.getText().isEmpty()).get().setText(pre);
            find(dialog, JTextField.class, f -> f.isShowing() && f.isEnabled() && f.getText().isEmpty()).get().setText(post);
            return null;
        });

        press(dialog, strRes.getString("ui.ok"));

        await("the dialog closes", () -> !dialog.isShowing());
        ScriptTaskModel saved = agentScripts().getBackup().get();
        PreScriptModel savedPre = saved.getPre().get();
        assertTrue(savedPre.isEnabled() && savedPre.isAbortOnError());
        assertEquals(pre, savedPre.getCommand());
        assertEquals(Optional.of(post), saved.getPost().filter(PostScriptModel::isEnabled).map(PostScriptModel::getCommand));

        Window again = open(ScriptsPage.class, strRes.getString("ui.backup.scripts.page.title"));
        assertTrue(onEdt(() -> box(again, AFTER).isSelected() && find(again, JTextField.class, f -> f.isShowing()
                && f.getText().equals(post)).isPresent()));
    }

    @Test
    void aScriptThatCannotBeSavedKeepsTheUserOnThePageWithTheReasonAndTheAgentsScript() throws Exception {
        String post = Files.writeString(dir.resolve("post.sh"), "#!/bin/sh\n").toString();
        env.bean(RestTemplate.class).postForObject(env.agent.getBaseUri() + "/scripts", new ScriptsModel(Optional.of(
                new ScriptTaskModel(Optional.empty(), Optional.of(new PostScriptModel(true, post))))), Void.class);
        Window dialog = open(ScriptsPage.class, strRes.getString("ui.backup.scripts.page.title"));
        JTextField path = onEdt(() -> find(dialog, JTextField.class, f -> f.isShowing() && f.getText().equals(post)).get());

        onEdt(() -> {
            path.setText(" ");
            return null;
        });
        press(dialog, strRes.getString("ui.ok"));
        assertEquals("Enter the path of the script to run after each backup.", answerMessage());

        onEdt(() -> {
            path.setText("/no/such/post.sh");
            return null;
        });
        press(dialog, strRes.getString("ui.ok"));
        assertTrue(answerMessage().contains("not an existing file on the agent's computer: /no/such/post.sh"));

        assertTrue(onEdt(() -> dialog.isShowing() && find(dialog, ScriptsPage.class, Component::isShowing).isPresent()));
        assertEquals(Optional.of(post), agentScripts().getBackup().flatMap(ScriptTaskModel::getPost).map(PostScriptModel::getCommand));
    }
}
