/*
 * Starts a TestAgent and registers an UpdateController with its TasksController under
 * "UpdateInstallTask". It then drops update packages into the agent's state folder and checks the
 * labels that showing windows display. The "5.2" package must give a progress label, then the
 * success text, and end up moved into data/update. The empty package must give the
 * ui.update.failed text built around the agent's message. The env field is set inside the test and
 * closed after it.
 */
package com.jalvelio.ui.update;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalvelio.common.StringResource;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.progress.RestTaskProgressEventsController;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.tasks.TasksController;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** An update package put into the agent's state folder: the console follows the install the agent starts. */
class UpdateControllerTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @AfterEach
    void stop() {
        env.close();
    }

    private static boolean showing(String text) {
        // True when any showing window holds a JLabel whose text equals the given text exactly; a
        // label that only contains the text does not count.
        return showingWindow(w -> find(w, JLabel.class, l -> text.equals(l.getText())).isPresent()).isPresent();
    }

    private void putPackage(String version) throws Exception {
        Path update = Files.createDirectories(env.stateDir().resolve("update"));
        // The version file is written under the temp dir and then moved in, so update/version is
        // never written in place. Files.move without options throws if the target exists, so the
        // second call only works because the agent removed the first package.
        Files.move(Files.writeString(dir.resolve("version"), version), update.resolve("version"));
    }

    @Test
    void showsTheProgressThenTheRestartMessageOrTheAgentsError() throws Exception {
        env = TestAgent.start(dir);
        StringResource strRes = env.bean(StringResource.class);
        UpdateModel model = new UpdateModel(env.bean(RestEndPoint.class), env.bean(RestTemplate.class));
        UpdateController controller = onEdt(() -> new UpdateController(model, new UpdateView(new JFrame(), strRes)));
        TasksController tasks = env.bean(TasksController.class);
        // The controller is registered before the tasks and the progress events are started.
        tasks.register("UpdateInstallTask", controller, false);
        tasks.start();
        env.bean(RestTaskProgressEventsController.class).start();

        putPackage("5.2");
        await("the progress", () -> showing("Installing version 5.2"));
        await("the success message", () -> showing(strRes.getString("ui.update.success")));
        // The agent moved the package: its content is now under data/update, and the source file
        // is gone.
        assertEquals("5.2", Files.readString(env.stateDir().resolve("data/update/version")));
        assertFalse(Files.exists(env.stateDir().resolve("update/version")));

        // Presses OK on the success message before the second package goes in.
        click("OK");
        // An empty version file; the expected text puts the agent's message, which names the
        // update folder path, into the ui.update.failed template.
        putPackage("");
        await("the agent's error", () -> showing(strRes.format("ui.update.failed",
                "The update package in " + env.stateDir().resolve("update") + " is empty.")));
    }
}
