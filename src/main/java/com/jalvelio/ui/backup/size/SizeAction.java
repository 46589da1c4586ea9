/*
 * Runs the agent's size calculation as a remote task. Each click builds a new RemoteTaskRunner
 * with a title, an anchor component, a starter that posts to `/size`, and a result handler. The
 * handler keeps the progress dialog open when the task succeeds.
 */
package com.jalvelio.ui.backup.size;

import com.jalvelio.agentconsole.tasks.RemoteTaskRunner;
import com.jalvelio.agentconsole.tasks.TaskResultHandler;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Calculates the size of the backup selection: the agent's size task ({@code POST /size}) in the progress dialog,
 * which stays open at the end with the totals in its log.
 */
@org.springframework.stereotype.Component
public class SizeAction extends AbstractAction {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiGraphics uiGraphics;
    private final StringResource strRes;

    @Autowired
    SizeAction(RestEndPoint restEndPoint, RestTemplate restTemplate, UiGraphics uiGraphics, StringResource strRes) {
        // The action's name, as shown on its menu item or button, comes from the string resource.
        super(strRes.getString("ui.backup.size.name"));
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.uiGraphics = uiGraphics;
        this.strRes = strRes;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new runner is built on every click, so no runner state carries over from one
        // calculation to the next.
        new RemoteTaskRunner(restEndPoint, restTemplate, uiGraphics, strRes)
                .setDialogTitle(strRes.getString("ui.backup.size.title"))
                .setPopupLocation(e.getSource() instanceof Component source ? source : null)
                .setRemoteTaskStarter(() -> restTemplate.postForObject(restEndPoint.getBaseUri() + "/size", null, String.class))
                .setResultHandler(new TaskResultHandler() {
                    @Override
                    public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount) {
                        // KEEP is returned whatever the error or warning count, so the user can
                        // read the totals before closing the dialog.
                        return CloseStrategy.KEEP;
                    }
                })
                .run();
    }
}
