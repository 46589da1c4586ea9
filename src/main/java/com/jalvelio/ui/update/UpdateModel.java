/*
 * Polls the agent's task status over REST until it reports COMPLETED, then fetches and returns the
 * task result. Each status that carries progress is passed to the caller's consumer. The method
 * blocks the calling thread and sleeps between polls.
 */
package com.jalvelio.ui.update;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusType;
import com.jalvelio.ui.rest.RestEndPoint;

import java.util.function.Consumer;

import org.springframework.web.client.RestTemplate;

/** Follows the agent's update install task through {@code /tasks/{id}/status} and {@code /result} (off the EDT). */
public class UpdateModel {

    /**
     * Pause between status polls. Each poll is one GET, so a running task is asked about four
     * times a second.
     */
    private static final long POLL_MILLIS = 250;

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;

    public UpdateModel(RestEndPoint restEndPoint, RestTemplate restTemplate) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
    }

    /** Hands each progress the task reports to the consumer until it ends; returns its result. */
    public TaskResult follow(String taskId, Consumer<TaskProgress> progress) throws InterruptedException {
        while (true) {
            TaskStatus status = restTemplate.getForObject(restEndPoint.getBaseUri() + "/tasks/{id}/status",
                    TaskStatus.class, taskId);
            // The result is fetched only once the status reports COMPLETED. Until then the loop
            // keeps polling.
            if (status.getType() == TaskStatusType.COMPLETED) {
                return restTemplate.getForObject(restEndPoint.getBaseUri() + "/tasks/{id}/result", TaskResult.class,
                        taskId);
            }
            // Generic progress is passed on as it is, and compound progress is reduced to its
            // overall progress. Any other status value passes nothing on this round.
            if (status.getValue() instanceof TaskStatusGenericProgress generic) {
                progress.accept(generic.getProgress());
            } else if (status.getValue() instanceof TaskStatusCompoundProgress compound) {
                progress.accept(compound.getAllProgress());
            }
            // An interrupt during the pause ends the loop with InterruptedException, which the
            // method declares.
            Thread.sleep(POLL_MILLIS);
        }
    }
}
