/*
 * Drives RemoteTaskRunner and GenericProgressDialog against a TestAgent started fresh in a
 * temporary folder for each test, using the settings retrieval as the agent task. The runner is
 * started on the EDT with invokeLater. The test thread then waits: handler outcomes come through
 * the outcomes queue, and dialog state is polled with showingWindow and await. The tests cover
 * success with self-closing, an error that keeps the dialog until OK, and Cancel with a
 * confirmation that cancels the task on the agent. The last test uses the dialog directly with a
 * task that ends at once.
 */
package com.jalvelio.agentconsole.tasks;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.tasks.AbstractCompoundTask;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.RetrieveSettingsSuccess;
import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** An agent task behind the progress dialog: the settings retrieval of the Backup account page. */
class RemoteTaskRunnerTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    /**
     * Written by the handler on the EDT, or by the caller thread in the last test, and read by the
     * test thread with a timeout; the blocking queue lets the test wait for that hand-off.
     */
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    private void writeAccount() throws Exception {
        // With account.json in the agent's state folder the retrieval succeeds. The error test
        // leaves it out, and the agent then answers with "No backup account".
        Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\",\"groupName\":\"sales\","
                + "\"accountServerName\":\"ds.example.net\",\"accountServerPort\":4401,\"accountLimit\":1048576}");
    }

    private void runRetrieveSettings() throws Exception {
        RestEndPoint restEndPoint = env.bean(RestEndPoint.class);
        RestTemplate restTemplate = env.bean(RestTemplate.class);
        RemoteTaskRunner runner = new RemoteTaskRunner(restEndPoint, restTemplate, env.bean(UiGraphics.class), strRes)
                .setDialogTitle("Retrieve settings")
                .setRemoteTaskStarter(() -> restTemplate.getForObject(
                        restEndPoint.getBaseUri() + "/account/update-settings", String.class))
                .setResultHandler(new TaskResultHandler() {
                    @Override
                    public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount) {
                        outcomes.add(result);
                        // AUTO makes the dialog close by itself after a success, which the last
                        // await of the success test checks.
                        return CloseStrategy.AUTO;
                    }

                    @Override
                    public void handleError(String trackingId, TaskErrorResult errorResult) {
                        outcomes.add(errorResult);
                    }
                });
        // run shows the dialog, so it belongs on the EDT; invokeLater returns at once, leaving the
        // test thread free to wait on outcomes.
        SwingUtilities.invokeLater(runner::run);
    }

    /** The log pane of the showing progress dialog (call on the EDT). */
    private static String progressLog() {
        // Yields the text of the first GenericProgressPane in the showing progress dialog, or an
        // empty string when there is no dialog or pane yet, so await conditions simply stay false
        // until it appears.
        return showingWindow(w -> w instanceof GenericProgressDialog)
                .flatMap(w -> find(w, GenericProgressPane.class, p -> true)).map(p -> p.getText()).orElse("");
    }

    @Test
    void successReachesTheHandlerAndTheDialogClosesByItself() throws Exception {
        writeAccount();
        runRetrieveSettings();

        // The server name from account.json must show up in the dialog's log before the handler's
        // result is checked.
        await("log lines", () -> progressLog().contains("ds.example.net"));
        RetrieveSettingsSuccess success = (RetrieveSettingsSuccess) outcomes.poll(20, TimeUnit.SECONDS);
        assertEquals("alice", success.getAccountName());
        assertEquals(1048576, success.getAccountLimit());
        await("the dialog closes", () -> showingWindow(w -> w instanceof GenericProgressDialog).isEmpty());
    }

    @Test
    void errorReachesTheHandlerAndTheDialogStaysOpenWithIt() throws Exception {
        // No account is written here, so the agent's task ends in an error.
        runRetrieveSettings();

        TaskErrorResult error = (TaskErrorResult) outcomes.poll(20, TimeUnit.SECONDS);
        assertTrue(error.getMessage().contains("No backup account"), error.getMessage());
        await("the error in the log", () -> progressLog().contains("No backup account"));
        // On an error the dialog does not close itself; only OK dismisses it.
        click(strRes.getString("ui.ok"));
        await("the dialog closes", () -> showingWindow(w -> w instanceof GenericProgressDialog).isEmpty());
    }

    @Test
    void stopAsksFirstThenCancelsTheTaskOnTheAgent() throws Exception {
        writeAccount();
        runRetrieveSettings();

        // Cancel first asks for confirmation; only Yes goes on to cancel the task on the agent.
        click(strRes.getString("ui.cancel"));
        click(strRes.getString("ui.tasks.yes"));

        TaskErrorResult error = (TaskErrorResult) outcomes.poll(20, TimeUnit.SECONDS);
        assertEquals("Cancelled by user", error.getMessage());
        // The first task in the agent's own task list carries an error, so the cancel reached the
        // agent and did not only stop the dialog.
        assertNotNull(env.agent.getTasks().list().get(0).getResult().getError());
        await("the dialog says so", () -> progressLog().contains(strRes.getString("ui.tasks.interrupted.by.user")));
    }

    /** Without auto-close, a task that ends before the dialog's delay still shows its end, and OK hands back. */
    @Test
    void aQuickTaskInTheBackgroundShowsItsEndUntilOk() throws Exception {
        // The dialog is built on the EDT; its owner is null, so no parent window is needed.
        GenericProgressDialog dialog = onEdt(() -> new GenericProgressDialog((JDialog) null, "Quick", false,
                env.bean(UiGraphics.class), strRes));
        dialog.setTask(new AbstractCompoundTask() {
            public void doTask() {
            }

            public boolean wasTaskSuccessful() {
                return true;
            }
        });
        // startTaskInBackground blocks until the dialog is dismissed, so it runs on its own daemon
        // thread. An interruption is queued as well, so the assertion fails instead of the test
        // hanging.
        Thread caller = new Thread(() -> {
            try {
                dialog.startTaskInBackground();
                outcomes.add("returned");
            } catch (InterruptedException e) {
                outcomes.add(e);
            }
        });
        caller.setDaemon(true);
        caller.start();

        // The empty task has already ended, yet the call only returns after OK is clicked.
        click(strRes.getString("ui.ok"));
        assertEquals("returned", outcomes.poll(20, TimeUnit.SECONDS));
    }
}
