/*
 * Re-reads the agent's task list on a single daemon thread and posts each entry on the EventBus.
 * start() creates that thread once, and each poll begins one second after the previous one ends.
 * Finished tasks are remembered by id, so a completed event is posted at most once per id.
 * Completions already listed at the first successful poll are recorded without posting one.
 */
package com.jalvelio.ui.progress;

import com.jalvelio.ui.backup.progress.BackupCompletedEvent;
import com.jalvelio.ui.restore.progress.RestoreCompletedEvent;
import com.jalvelio.ui.rollup.progress.RollupCompletedEvent;
import com.jalvelio.ui.tasks.AbstractTasksModel;
import com.jalvelio.ui.tasks.TaskCompletionEvent;
import com.jalvelio.ui.tasks.TaskEvent;
import com.google.common.eventbus.EventBus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Polls the agent's task list about once a second, off the EDT, and posts each entry as a {@link TaskEvent}; a
 * backup, restore or rollup that ends while the console runs is also posted as its completed event.
 */
@Component
public class RestTaskProgressEventsController {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestTaskProgressEventsController.class);
    /**
     * Maps each task type to the constructor of its completed event, which is called with the task
     * time. A type not listed here gets no completed event.
     */
    private static final Map<String, LongFunction<Object>> COMPLETED_EVENTS = Map.of(
            "BackupTask", BackupCompletedEvent::new,
            "RestoreTask", RestoreCompletedEvent::new,
            "LocalCopyRollupTask", time -> new RollupCompletedEvent());

    private final AbstractTasksModel tasksModel;
    private final EventBus eventBus;
    private final Set<String> completed = new HashSet<>();
    private ScheduledExecutorService poller;
    /**
     * Stays true until a poll finishes without an exception, so a failing first read pushes the
     * "record only" pass to the next poll.
     */
    private boolean firstPoll = true;

    @Autowired
    RestTaskProgressEventsController(AbstractTasksModel tasksModel, EventBus eventBus) {
        this.tasksModel = tasksModel;
        this.eventBus = eventBus;
    }

    public synchronized void start() {
        // Repeated calls keep the single poller, because the check runs under the lock. The poller
        // is never shut down, and its daemon thread does not keep the JVM alive.
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "task-progress-events");
                thread.setDaemon(true);
                return thread;
            });
            poller.scheduleWithFixedDelay(this::poll, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void poll() {
        try {
            for (TaskEvent task : tasksModel.getTasks()) {
                eventBus.post(task);
                // completed.add runs before the firstPoll test, so on the first pass ids are
                // recorded but nothing extra is posted. Later, add returns false for an id seen
                // before, so a finished backup listed on every poll yields one
                // BackupCompletedEvent. A completion of an unlisted type is recorded and posts
                // only its TaskEvent.
                if (task instanceof TaskCompletionEvent && completed.add(task.getTaskId()) && !firstPoll
                        && COMPLETED_EVENTS.containsKey(task.getTaskType())) {
                    eventBus.post(COMPLETED_EVENTS.get(task.getTaskType()).apply(task.getTaskTime()));
                }
            }
            firstPoll = false;
        } catch (RuntimeException e) {
            // Catching keeps the schedule alive, since a scheduled task that throws is not run
            // again.
            LOGGER.debug("The agent's task list could not be read", e);
        }
    }
}
