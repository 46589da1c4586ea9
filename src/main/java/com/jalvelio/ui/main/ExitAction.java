/*
 * A menu action that only posts a new ExitEvent on the shared EventBus. Whatever handles exiting
 * subscribes to that event; the action does nothing else itself.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.google.common.eventbus.EventBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Posts {@link ExitEvent}: the main window saves its placement and the program ends. */
@Component
class ExitAction extends AbstractAction {

  private final EventBus eventBus;

  @Autowired
  ExitAction(StringResource strRes, EventBus eventBus) {
    super(strRes.getString("ui.menu.file.exit"));
    this.eventBus = eventBus;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Each click posts a fresh event, so two clicks give two events.
    eventBus.post(new ExitEvent());
  }
}
