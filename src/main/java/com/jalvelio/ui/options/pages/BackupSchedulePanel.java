/*
 * Options page that hosts a schedule editor and moves its value to and from a Model. load copies
 * the model's schedule into the editor, saveContentsToUiModel writes the editor's value back, and
 * enableControls passes the current schedule through updateScheduleModel before showing it again.
 * The nested Model interface is the only contract the page relies on, and getFactory builds a
 * fresh page on each call.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.schedule.UiScheduleEditor;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.schedule.UiScheduleModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BackupSchedulePanel extends AbstractOptionsPage {

  /**
   * getScheduleModel supplies the current schedule, updateScheduleModel returns a schedule derived
   * from the one given, and setScheduleModel stores the edited result.
   */
  public interface Model {
    UiScheduleModel getScheduleModel();
    UiScheduleModel updateScheduleModel(UiScheduleModel model);
    void setScheduleModel(UiScheduleModel model);
  }

  private final BackupSchedulePanel.Model model;
  private final UiScheduleEditor scheduleEditor;

  /**
   * Private so that pages come only from getFactory; the editor is created from the settings
   * transaction here, before load has put any value in it.
   */
  private BackupSchedulePanel(AsyncRequestService asyncRequestService,
    BackupSchedulePanel.Model model, UiSettingsTransaction settings,
    UiScheduleEditorFactory scheduleEditorFactory) throws Exception {
    super(asyncRequestService);
    this.model = model;
    this.scheduleEditor = scheduleEditorFactory.create(settings);
    JComponentBuilder<BackupSchedulePanel> builder = new JComponentBuilder<>(this);
    builder.setLayout(new MigLayout("fillx, ins 0", "[fill]"));
    JComponentBuilder<JPanel> panel =
        builder.addSectionPanel("SCHED_automatic_backups", "growx, wrap");
    panel.setLayout(new MigLayout("fillx, ins 0", "[fill]"));
    JPanel scheduleEditorPanel = new JPanel(new BorderLayout());
    scheduleEditorPanel.add(scheduleEditor.getUI(), BorderLayout.CENTER);
    panel.add(scheduleEditorPanel, "growx");
  }

  @Override
  protected void saveContentsToUiModel() {
    model.setScheduleModel(scheduleEditor.getValue());
  }

  @Override
  public void load() {
    scheduleEditor.setValue(model.getScheduleModel());
  }

  @Override
  public void enableControls() {
    // Edits in the editor that were not yet saved to the model are replaced by this value.
    scheduleEditor.setValue(model.updateScheduleModel(model.getScheduleModel()));
  }

  @Override
  public void validateUiModel() {

  }

  /**
   * Takes the concrete BackupScheduleUiModel, although the page uses it only through the Model
   * interface.
   */
  public static synchronized OptionPanelFactory getFactory(
    AsyncRequestService asyncRequestService, StringResource strRes,
    UiSettingsTransaction settings, UiScheduleEditorFactory scheduleEditorFactory,
    BackupScheduleUiModel model) {
    return new AbstractOptionPageFactory(OptionPageId.BACKUP_SCHEDULE_PAGE, strRes.getString("ui.backup.schedule.page.title")) {
      @Override
      public BackupSchedulePanel createPanel() throws Exception {
        return new BackupSchedulePanel(asyncRequestService, model, settings, scheduleEditorFactory);
      }
    };
  }
}
