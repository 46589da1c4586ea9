/*
 * Starts a TestAgent, writes two logs and one summary into its logs folder, and shows LogView's
 * component in a frame. It then checks the order of the list, the text shown for the selection,
 * the summary toggle, and selection through setItemFromEvent. Each step waits with await until the
 * view has caught up.
 */
package com.jalvelio.ui.log;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.testing.TestAgent;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Log tab over the agent's log folder: order, text, summary toggle, selection from a task's event. */
class LogViewTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void listsTheLogsNewestFirstAndShowsTheSelectedOneOrItsSummary() throws Exception {
        // The agent is started inside the test, and stop closes it after the test.
        env = TestAgent.start(dir);
        Path logs = env.stateDir().resolve("logs");
        // setItemFromEvent("Backup", 1000) below selects this file, and the _summary file beside
        // it is what the summary toggle shows. The Restore log has no summary file.
        Files.writeString(logs.resolve("Backup_1000.log"), "backup log text");
        Files.writeString(logs.resolve("Backup_1000.log_summary"), "backup summary text");
        Files.writeString(logs.resolve("Restore_2000.log"), "restore log text");
        LogView view = env.bean(LogView.class);
        SummaryAction summary = env.bean(SummaryAction.class);
        StringResource strRes = env.bean(StringResource.class);
        // The list and text area are found before the frame is shown and are read throughout the
        // test.
        JList<?> list = onEdt(() -> find(view.getUI(), JList.class, l -> true).get());
        JTextArea text = onEdt(() -> find(view.getUI(), JTextArea.class, t -> true).get());

        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.add(view.getUI());
            frame.setVisible(true);
            return frame;
        });
        // Each entry starts with the localised kind name. Restore_2000 is expected first and
        // Backup_1000 second.
        await("the logs, newest first", () -> list.getModel().getSize() == 2
                && list.getModel().getElementAt(0).toString().startsWith(strRes.getString("ui.log.kind.Restore"))
                && list.getModel().getElementAt(1).toString().startsWith(strRes.getString("ui.log.kind.Backup")));

        onEdt(() -> { view.setItemFromEvent("Backup", 1000); return null; });
        await("the backup log", () -> list.getSelectedIndex() == 1 && text.getText().equals("backup log text"));

        // actionPerformed is called directly to turn the toggle on. It stays on when Restore is
        // selected, so with no summary file the view shows the no-summary text.
        onEdt(() -> { summary.actionPerformed(null); return null; });
        assertTrue(summary.isSelected());
        await("its summary", () -> text.getText().equals("backup summary text"));

        onEdt(() -> { view.setItemFromEvent("Restore", 2000); return null; });
        await("no summary", () -> list.getSelectedIndex() == 0
                && text.getText().equals(strRes.getString("ui.log.no.summary")));
    }
}
