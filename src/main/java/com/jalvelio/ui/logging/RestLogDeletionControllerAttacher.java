/*
 * Each attach builds a controller with its own single-thread executor. The controller first queues
 * a search for a deletion the agent is already running and monitors it if one is found.
 * deleteOlderThan disables the page and queues the start and monitoring of a new deletion. Because
 * the executor has one thread, a deletion requested while a found one is still being monitored
 * starts only after that monitoring ends. Results go to the page through invokeLater and only
 * while attached; detach clears that flag and interrupts the polling.
 */
package com.jalvelio.ui.logging;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.StringUtilities;
import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.dto.tasks.TaskStatusList;
import com.jalvelio.dto.tasks.TaskStatusListEntry;
import com.jalvelio.dto.tasks.TaskStatusType;
import com.jalvelio.ui.rest.RestEndPoint;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Drives a {@link LogDeletionProgressPage} from the agent's {@code LogDeletionTask}: {@code POST /logs/delete?days=N}
 * starts it, {@code GET /tasks/{id}/status} is polled until it completes, then {@code GET /tasks/{id}/result} tells
 * success or error. On attach, {@code GET /tasks} finds a deletion that is already running.
 */
@Component
class RestLogDeletionControllerAttacher implements LogDeletionProgressPage.ControllerAttacher {

    /**
     * This value is compared with each task's type in the agent's task list.
     */
    static final String TASK_TYPE = "LogDeletionTask";
    private static final Logger LOGGER = LoggerFactory.getLogger(RestLogDeletionControllerAttacher.class);
    /**
     * The delay between status polls; a deletion that takes 2 seconds is polled about 8 times.
     */
    private static final long POLL_MILLIS = 250;

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final StringResource strRes;

    @Autowired
    RestLogDeletionControllerAttacher(RestEndPoint restEndPoint, RestTemplate restTemplate, StringResource strRes) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.strRes = strRes;
    }

    @Override
    public LogDeletionProgressPage.Controller attach(LogDeletionProgressPage page) {
        return new RestController(page);
    }

    private class RestController implements LogDeletionProgressPage.Controller {

        private final LogDeletionProgressPage page;
        /**
         * The daemon thread cannot keep the JVM alive after the window closes.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "log-deletion-monitor");
            thread.setDaemon(true);
            return thread;
        });
        /**
         * The flag is volatile because detach writes it while the EDT callbacks queued by monitor
         * read it.
         */
        private volatile boolean attached = true;

        RestController(LogDeletionProgressPage page) {
            this.page = page;
            executor.execute(() -> {
                String running;
                try {
                    running = findRunningDeletion();
                } catch (RuntimeException e) {
                    LOGGER.warn("Could not look for a running log deletion", e);
                    return;
                }
                if (running != null) {
                    // The id already found is wrapped as a starter, so a running deletion goes
                    // through the same monitoring as a new one.
                    monitor(() -> running);
                }
            });
        }

        @Override
        public void deleteOlderThan(int daysToKeep) {
            // The page is disabled at once on the calling thread, before the POST waits in the
            // queue.
            page.disableLogDeletionControl();
            // The `{days}` URI variable is filled from daysToKeep, so 30 gives
            // `/logs/delete?days=30`.
            executor.execute(() -> monitor(() -> restTemplate.postForObject(
                    restEndPoint.getBaseUri() + "/logs/delete?days={days}", null, String.class, daysToKeep)));
        }

        @Override
        public void detach() {
            attached = false;
            // shutdownNow drops queued tasks and interrupts the running one; an interrupted sleep
            // makes monitor return without calling the page.
            executor.shutdownNow();
        }

        /** Runs on the executor: waits for the task, then tells the page on the EDT. */
        private void monitor(Callable<String> taskStarter) {
            String error = null;
            try {
                String taskId = taskStarter.call();
                // This disabling is needed for a deletion found at attach time, where
                // deleteOlderThan never disabled the page.
                SwingUtilities.invokeLater(() -> {
                    if (attached) {
                        page.disableLogDeletionControl();
                    }
                });
                TaskErrorResult result = waitForError(taskId);
                if (result != null) {
                    error = failure(result.getMessage());
                }
            } catch (InterruptedException e) {
                // An interrupt comes from detach, so the page is not updated.
                return;
            } catch (Exception e) {
                LOGGER.warn("Log deletion failed", e);
                // Any other failure, such as a REST error, becomes the shown error message.
                error = failure(e.getMessage());
            }
            String shown = error;
            SwingUtilities.invokeLater(() -> {
                if (attached) {
                    // The controls are enabled before the error is reported, the order the page
                    // interface requires.
                    page.enableLogDeletionControl();
                    if (shown != null) {
                        page.onLogDeletionError(shown);
                    }
                }
            });
        }

        /** @return the task's error, null when it succeeded */
        private TaskErrorResult waitForError(String taskId) throws InterruptedException {
            String taskUri = restEndPoint.getBaseUri() + "/tasks/" + taskId;
            // The loop has no limit; it ends only when the status is COMPLETED, or on an exception
            // or an interrupt.
            while (restTemplate.getForObject(taskUri + "/status", TaskStatus.class).getType() != TaskStatusType.COMPLETED) {
                Thread.sleep(POLL_MILLIS);
            }
            return restTemplate.getForObject(taskUri + "/result", TaskResult.class).getError();
        }

        private String failure(String detail) {
            String message = strRes.getString("ui.logging.deletion.failed");
            // A blank detail shows the message alone; otherwise the detail follows it on a new
            // line.
            return StringUtilities.isBlank(detail) ? message : message + "\n" + detail;
        }
    }

    /** @return the id of a log deletion the agent is running or about to run, or null */
    private String findRunningDeletion() {
        TaskStatusList list = restTemplate.getForObject(restEndPoint.getBaseUri() + "/tasks", TaskStatusList.class);
        for (TaskStatusListEntry entry : list.getTasks()) {
            // The first entry of this type that is not COMPLETED is taken, so a task still waiting
            // to run also counts.
            if (TASK_TYPE.equals(entry.getTaskType())
                    && entry.getTaskStatus().getType() != TaskStatusType.COMPLETED) {
                return entry.getId();
            }
        }
        return null;
    }
}
