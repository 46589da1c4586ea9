/*
 * Acting as a TaskActivationHandler, it follows an agent task that is already running and prepares
 * a restore source, using RemoteTaskRunner to show its progress in a dialog. A flag set by the
 * success handler carries the outcome out of the runner. After run() returns, a success leads to a
 * SnapshotImportChangeEvent on the event bus, and the completion callback is then called in every
 * case.
 */
package com.jalvelio.ui.restore;

import com.jalvelio.agentconsole.tasks.RemoteTaskRunner;
import com.jalvelio.agentconsole.tasks.TaskResultHandler;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.snapshot.SnapshotImportChangeEvent;
import com.jalvelio.ui.tasks.TaskActivationHandler;
import com.jalvelio.ui.tasks.TaskCompletionCallback;
import com.google.common.eventbus.EventBus;

import java.awt.KeyboardFocusManager;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Shows the agent preparing a restore source (a snapshot being imported) in the progress dialog; once it succeeded
 * and the dialog closed, posts {@link SnapshotImportChangeEvent}. A failure stays in the dialog with the agent's error.
 */
@Component
public class RestoreSourcePreparationUiController implements TaskActivationHandler {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiGraphics uiGraphics;
    private final StringResource strRes;
    private final EventBus eventBus;

    @Autowired
    RestoreSourcePreparationUiController(RestEndPoint restEndPoint, RestTemplate restTemplate, UiGraphics uiGraphics,
            StringResource strRes, EventBus eventBus) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.uiGraphics = uiGraphics;
        this.strRes = strRes;
        this.eventBus = eventBus;
    }

    @Override
    public void activate(String taskId, TaskCompletionCallback callback) {
        // A mutable holder, since the anonymous handler below cannot assign a captured local
        // variable.
        AtomicBoolean prepared = new AtomicBoolean();
        // The starter hands back the given id instead of starting anything, because the task
        // already exists on the agent. No component is passed in, so the popup is placed over the
        // active window.
        new RemoteTaskRunner(restEndPoint, restTemplate, uiGraphics, strRes)
                .setDialogTitle(strRes.getString("ui.snapshot.import.title"))
                .setPopupLocation(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow())
                .setRemoteTaskStarter(() -> taskId)
                .setResultHandler(new TaskResultHandler() {
                    @Override
                    public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount) {
                        // Only this success path sets the flag; other outcomes leave it false, so
                        // no event is posted for them.
                        prepared.set(true);
                        return CloseStrategy.AUTO;
                    }
                })
                .run();
        // The flag is read only after run() has returned, so the event is posted at most once per
        // activation.
        if (prepared.get()) {
            eventBus.post(new SnapshotImportChangeEvent());
        }
        // Called whether or not the preparation succeeded, so the TasksController learns that this
        // handler is finished.
        callback.completed();
    }
}
