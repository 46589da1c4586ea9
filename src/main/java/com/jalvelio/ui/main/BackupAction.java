/*
 * A toolbar action that starts a backup by POSTing to the base URI plus "/backup" through
 * AsyncRequestService. The response body, read as a String, is passed to TasksController.activate.
 * A failure is shown in an error dialog over the component that fired the action. For an HTTP 4xx
 * reply, the dialog shows the error field that AbstractUiModel parses from the response with the
 * ObjectMapper. For any other failure it shows the exception's own message.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.tasks.TasksController;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/** Asks the agent to back up its selection now; the task's progress then opens through the task dispatch. */
@org.springframework.stereotype.Component
class BackupAction extends AbstractAction {

  private final StringResource strRes;
  private final RestEndPoint restEndPoint;
  private final RestTemplate restTemplate;
  private final ObjectMapper objectMapper;
  private final AsyncRequestService asyncRequestService;
  private final TasksController tasksController;

  @Autowired
  BackupAction(StringResource strRes, UiImages uiImages, RestEndPoint restEndPoint, RestTemplate restTemplate,
      ObjectMapper objectMapper, AsyncRequestService asyncRequestService, TasksController tasksController) {
    // The name and icon come from resources; SHORT_DESCRIPTION below serves as the tooltip.
    super(strRes.getString("ui.backup"), uiImages.getIcon(UiImage.BACKUP));
    putValue(SHORT_DESCRIPTION, strRes.getString("ui.backup.tooltip"));
    this.strRes = strRes;
    this.restEndPoint = restEndPoint;
    this.restTemplate = restTemplate;
    this.objectMapper = objectMapper;
    this.asyncRequestService = asyncRequestService;
    this.tasksController = tasksController;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Captured during the click because the failure callback runs later; the source must be a
    // Component or this cast throws ClassCastException.
    Component source = (Component) e.getSource();
    // The POST is wrapped in a supplier, and the service routes its result or failure to the two
    // callbacks after it.
    asyncRequestService.doRequestForObject(
        () -> restTemplate.postForObject(restEndPoint.getBaseUri() + "/backup", null, String.class),
        tasksController::activate,
        failure -> JOptionPane.showMessageDialog(source, failure instanceof HttpClientErrorException
                ? AbstractUiModel.parseErrorInfo(objectMapper, (HttpClientErrorException) failure).getError()
                : failure.getMessage(),
            strRes.getString("ui.backup.refused.title"), JOptionPane.ERROR_MESSAGE));
  }
}
