/*
 * Checks how TasksController hands the agent's running tasks to handlers registered by type, on
 * the EDT. Tasks pause for a minute so they are still running while the controller looks. A
 * BackupTask running before start() is handed over, the UpdateInstallTask running then is not, one
 * started afterwards is, and the unregistered LogDeletionTask never is. The handler records task
 * ids in call order.
 */
package com.jalvelio.ui.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.stubs.agent.AgentTask;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.progress.RestTaskProgressEventsController;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dispatch of the agent's running tasks to the handlers registered by type. */
class TasksControllerTest {

    @TempDir
    Path dir;

    private static String run(TestAgent env, String type) {
        // Starts a task of the given type on the agent and returns its id.
        return env.agent.getTasks().start(new AgentTask(type) {
            @Override
            protected TaskSuccessResult run() throws Exception {
                // Keeps the task running for the whole test.
                pause(60_000);
                return null;
            }
        });
    }

    @Test
    void eachRunningTaskOfARegisteredTypeGoesOnceToItsHandlerOnTheEdt() throws Exception {
        try (TestAgent env = TestAgent.start(dir)) {
            List<String> handed = new CopyOnWriteArrayList<>();
            TasksController controller = env.bean(TasksController.class);
            TaskActivationHandler handler = (taskId, callback) -> {
                assertTrue(SwingUtilities.isEventDispatchThread());
                handed.add(taskId);
                // The handler reports completion at once, after recording the id.
                callback.completed();
            };
            controller.register("BackupTask", handler);
            controller.register("UpdateInstallTask", handler, false);
            String backupAtStart = run(env, "BackupTask");
            run(env, "UpdateInstallTask");

            controller.start();
            env.bean(RestTaskProgressEventsController.class).start();
            TestAgent.await("the task running at start", () -> handed.contains(backupAtStart));
            String update = run(env, "UpdateInstallTask");
            run(env, "LogDeletionTask");

            TestAgent.await("the new update task", () -> handed.contains(update));
            // Gives the controller time for any repeated or unexpected dispatch before the exact
            // list is compared.
            Thread.sleep(2500);
            assertEquals(List.of(backupAtStart, update), handed);
        }
    }
}
