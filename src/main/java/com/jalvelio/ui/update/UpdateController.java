package com.jalvelio.ui.update;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.ui.tasks.TaskActivationHandler;
import com.jalvelio.ui.tasks.TaskCompletionCallback;
import com.jalvelio.util.os.OperatingSystem;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows an update install the agent has started ({@code UpdateInstallTask}): its progress, then that the console must
 * be restarted, or the agent's error. On macOS a successful update may bring a new Backup Monitor
 * ({@code monitor_updates/} in the client folder), which is then moved into place.
 */
public class UpdateController implements TaskActivationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateController.class);
    private static final File MONITOR_UPDATES = new File("monitor_updates");

    private final UpdateModel model;
    private final UpdateView view;

    public UpdateController(UpdateModel model, UpdateView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void activate(String taskId, TaskCompletionCallback callback) {
        view.showStarted();
        new SwingWorker<TaskResult, TaskProgress>() {
            @Override
            protected TaskResult doInBackground() throws Exception {
                return model.follow(taskId, progress -> publish(progress));
            }

            @Override
            protected void process(List<TaskProgress> chunks) {
                view.showProgress(chunks.get(chunks.size() - 1));
            }

            @Override
            protected void done() {
                try {
                    showOutcome(get());
                } catch (ExecutionException | InterruptedException e) {
                    LOGGER.warn("The update install task {} could not be followed", taskId, e);
                    view.showFailure(String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e));
                }
                callback.completed();
            }
        }.execute();
    }

    private void showOutcome(TaskResult result) {
        if (result.getError() != null) {
            view.showFailure(result.getError().getMessage());
            return;
        }
        view.showSuccess();
        if (OperatingSystem.isMac() && MONITOR_UPDATES.isDirectory()) {
            view.showMacMonitorUpdate();
        }
    }
}
