package com.jalvelio.ui.tasks;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands each active agent task of a registered type once to its handler, on the EDT. The tasks come from the
 * {@link TaskActivationEvent}s on the event bus, once {@link #start()} has read which tasks were running then.
 */
@Component
public class TasksController {

    private static final Logger LOGGER = LoggerFactory.getLogger(TasksController.class);

    private final AbstractTasksModel tasksModel;
    /**
     * All reading of the task list and all dispatching run on this one thread, so start's reading
     * finishes before any event queued after it is handled.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tasks-controller");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, TaskActivationHandler> handlers = new HashMap<>();
    private final Set<String> runningAtStartShown = new HashSet<>();
    /**
     * Ids already handed to a handler or skipped at start. Guarded by this object's lock, like the
     * two maps above.
     */
    private final Set<String> handed = new HashSet<>();
    private volatile boolean started;

    @Autowired
    TasksController(AbstractTasksModel tasksModel, EventBus eventBus) {
        this.tasksModel = tasksModel;
        eventBus.register(this);
    }

    public void register(String taskType, TaskActivationHandler handler) {
        register(taskType, handler, true);
    }

    /** With showRunningAtStart false, a task of this type that runs already when the console starts is not shown. */
    public synchronized void register(String taskType, TaskActivationHandler handler, boolean showRunningAtStart) {
        handlers.put(taskType, handler);
        if (showRunningAtStart) {
            runningAtStartShown.add(taskType);
        }
    }

    public void start() {
        executor.execute(() -> {
            try {
                for (TaskEvent task : tasksModel.getTasks()) {
                    if (task instanceof TaskActivationEvent) {
                        // For a type registered without showRunningAtStart, the task is marked as
                        // handed, so this dispatch and every later one skip it.
                        skipIfRunningAtStart(task);
                        dispatch(task);
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.warn("The agent's tasks could not be read", e);
            }
            // Set even when the read failed, so that later events are still dispatched.
            started = true;
        });
    }

    /** Shows the task now (one the console has just started), running or not. */
    public void activate(String taskId) {
        // Does not wait for started, so a requested task is shown even before start has run. The
        // handed set keeps repeated matches to one call.
        executor.execute(() -> {
            for (TaskEvent task : tasksModel.getTasks()) {
                if (task.getTaskId().equals(taskId)) {
                    dispatch(task);
                }
            }
        });
    }

    /** Queued behind start()'s reading of the task list, so that a task begun meanwhile is not lost. */
    @Subscribe
    public void taskActive(TaskActivationEvent event) {
        executor.execute(() -> {
            // Events handled before start has run are dropped. Tasks still running at that point
            // are picked up by start's reading instead.
            if (started) {
                dispatch(event);
            }
        });
    }

    private synchronized void skipIfRunningAtStart(TaskEvent task) {
        if (!runningAtStartShown.contains(task.getTaskType())) {
            handed.add(task.getTaskId());
        }
    }

    private synchronized void dispatch(TaskEvent task) {
        TaskActivationHandler handler = handlers.get(task.getTaskType());
        // A task of an unregistered type is not marked as handed, so it can still be dispatched
        // after its type is registered. A duplicate id makes add return false.
        if (handler == null || !handed.add(task.getTaskId())) {
            return;
        }
        String taskId = task.getTaskId();
        LOGGER.info("Showing task {} ({})", taskId, task.getTaskType());
        // The handler runs later on the EDT, after this lock has been released.
        SwingUtilities.invokeLater(() -> handler.activate(taskId, () -> LOGGER.info("Task {} shown to its end", taskId)));
    }
}
