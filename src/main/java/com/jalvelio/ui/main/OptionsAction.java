/*
 * Opens the options dialog at its backup account page when triggered, with its label taken from
 * the ui.options resource.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.options.OptionsDialogService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OptionsAction extends AbstractAction {

  private final OptionsDialogService optionsDialogService;

  @Autowired
  OptionsAction(StringResource strRes, OptionsDialogService optionsDialogService) {
    super(strRes.getString("ui.options"));
    this.optionsDialogService = optionsDialogService;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event source is cast to an AWT component to place the dialog; a source that is not a
    // component throws ClassCastException.
    optionsDialogService.openAtBackupAccountPage((java.awt.Component) e.getSource());
  }
}
