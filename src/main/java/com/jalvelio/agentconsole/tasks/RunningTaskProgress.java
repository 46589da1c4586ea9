package com.jalvelio.agentconsole.tasks;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.tasks.TaskActivationHandler;
import com.jalvelio.ui.tasks.TaskCompletionCallback;

import java.awt.Component;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/** Follows an agent task that is already running, by its id, in the progress dialog of {@link RemoteTaskRunner}. */
@org.springframework.stereotype.Component
public class RunningTaskProgress {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiGraphics uiGraphics;
    private final StringResource strRes;

    @Autowired
    RunningTaskProgress(RestEndPoint restEndPoint, RestTemplate restTemplate, UiGraphics uiGraphics, StringResource strRes) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.uiGraphics = uiGraphics;
        this.strRes = strRes;
    }

    /** Shows the task until the user closes the dialog (modal); Hide calls onHide and leaves the task running. */
    public void show(Component owner, String titleKey, String taskId, HideListener onHide) {
        new RemoteTaskRunner(restEndPoint, restTemplate, uiGraphics, strRes)
                .setDialogTitle(strRes.getString(titleKey))
                .setPopupLocation(owner)
                .setRemoteTaskStarter(() -> taskId)
                .setHideListener(onHide)
                .run();
    }

    /** Shows each task it is handed with its title until the user closes the dialog; Hide calls onHide. */
    public static class Controller implements TaskActivationHandler {

        private final Component owner;
        private final RunningTaskProgress progress;
        private final String titleKey;
        private final HideListener onHide;

        public Controller(Component owner, RunningTaskProgress progress, String titleKey, HideListener onHide) {
            this.owner = owner;
            this.progress = progress;
            this.titleKey = titleKey;
            this.onHide = onHide;
        }

        @Override
        public void activate(String taskId, TaskCompletionCallback callback) {
            progress.show(owner, titleKey, taskId, onHide);
            callback.completed();
        }
    }
}
