/*
 * Starts an agent and opens the backup wizard by firing its action bean on the EDT. The test
 * checks a new folder in the wizard's tree, turns the schedule on and presses Finish. It then
 * reads the agent's /backup/selection and /schedule endpoints through the application's
 * RestTemplate. Those reads must show exactly that folder selected and the schedule active. Button
 * labels come from StringResource, so the test follows the bundled texts.
 */
package com.jalvelio.ui.wizard.backup;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.schedule.ScheduleTransferModel;
import com.jalvelio.testing.SelectionTreeDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The backup wizard: a folder checked on the first page and automatic backups turned on on the second, saved by Finish. */
class BackupWizardActionTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void finishSavesSelectionAndSchedule() throws Exception {
        env = TestAgent.start(dir);
        // Created under the temp dir; its path string is the one expected back from
        // /backup/selection.
        Path folder = Files.createDirectories(dir.resolve("files"));
        StringResource strRes = env.bean(StringResource.class);
        BackupWizardAction action = env.bean(BackupWizardAction.class);
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(new JButton(), 0, null)));
        await("the wizard", () -> showingWindow(w -> w instanceof BackupWizardDialog).isPresent());
        // The first JTree found in the dialog, looked up on the EDT.
        JTree tree = onEdt(() -> find(showingWindow(w -> w instanceof BackupWizardDialog).get(), JTree.class, t -> true).get());

        // SelectionTreeDriver clicks the tree node for this path, checking it.
        SelectionTreeDriver.click(tree, folder);
        click(strRes.getString("ui.wizard.backup.next"));
        click(strRes.getString("ui.schedule.active"));
        click(strRes.getString("ui.wizard.backup.finish"));

        // The REST reads below run only after the dialog has closed.
        await("closed", () -> showingWindow(w -> w instanceof BackupWizardDialog).isEmpty());
        RestTemplate rest = env.bean(RestTemplate.class);
        String base = env.bean(RestEndPoint.class).getBaseUri();
        // Exactly one selected path, equal to folder.toString().
        assertArrayEquals(new String[] {folder.toString()}, rest.getForObject(base + "/backup/selection", String[].class));
        assertTrue(rest.getForObject(base + "/schedule", ScheduleTransferModel.class).isActive());
    }
}
