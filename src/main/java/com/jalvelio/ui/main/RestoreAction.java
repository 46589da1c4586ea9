package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.google.common.eventbus.EventBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Posts {@link RestoreEvent}: My Backups comes to the front and restores the checked files. */
@Component
class RestoreAction extends AbstractAction {

  private final EventBus eventBus;

  @Autowired
  RestoreAction(StringResource strRes, EventBus eventBus) {
    super(strRes.getString("ui.restore"));
    this.eventBus = eventBus;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    eventBus.post(new RestoreEvent());
  }
}
