/*
 * Options page that shows where working data is stored and whether streaming backup is on. load
 * copies the DB_DIR and BACKUP_MINIMIZE_DISKUSAGE settings into a label and a check box. The
 * browse button runs the working folders editor and then reads the data folder back from the
 * shared WorkingFoldersModel. saveContentsToUiModel writes that model's folder path and the check
 * box state back to UiSettings. A red warning under the path is shown only while the path starts
 * with two backslashes.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.ShrinkableLabel;
import com.jalvelio.ui.folders.WorkingFolderOption;
import com.jalvelio.ui.folders.WorkingFoldersEditor;
import com.jalvelio.ui.folders.WorkingFoldersModel;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.settings.UiSettings;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DiskUsagePage extends AbstractOptionsPage {

  private final WorkingFoldersModel model;
  private final UiSettings settings;
  private final WorkingFoldersEditor workingFoldersEditor;
  private final JLabel dataLocationLabel = new ShrinkableLabel();

  // BACKUP_MINIMIZE_DISKUSAGE
  private JCheckBox streamingBackupCheckBox =
          new JCheckBox(Shortcuts.$S("D_U_P_streaming_backup_label"));

  /**
   * Warning regarding use of UNC paths.
   */
  private JLabel uncWarningLabel = new JLabel(Shortcuts.$S("D_U_P_unc_path_warning"));

  /**
   * Every page this factory creates gets the same service, model, settings and editor, so all of
   * them share one WorkingFoldersModel. The title key pieces join to ui.disk.usage.page.title.
   */
  public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                           StringResource strRes, final WorkingFoldersModel workingFoldersModel,
                                                           final UiSettings settings, final WorkingFoldersEditor workingFoldersEditor) {
    return new AbstractOptionPageFactory(OptionPageId.DISK_USAGE_PAGE, strRes.getString("ui" +
            "" +
            ".disk.usage" +
            ".page" +
            ".title")) {
      @Override
      public DiskUsagePage createPanel() {
        return new DiskUsagePage(asyncRequestService, workingFoldersModel, settings, workingFoldersEditor);
      }
    };
  }

  private DiskUsagePage(AsyncRequestService asyncRequestService, WorkingFoldersModel workingFoldersModel, UiSettings settings,
                        WorkingFoldersEditor workingFoldersEditor) {
    super(asyncRequestService);
    this.model = workingFoldersModel;
    this.settings = settings;
    this.workingFoldersEditor = workingFoldersEditor;
    JButton dbBrowseButton = new JButton(Shortcuts.$S("L_P_Logging_browse"));
    dbBrowseButton.addActionListener(e -> launchChangeDataLocationDialog());

    uncWarningLabel.setForeground(Color.red);
    uncWarningLabel.setVisible(false);

    setLayout(new MigLayout("fillx, ins 0"));
    // Indent applied on both sides of the folder row and before the check box; 10 is passed as the
    // default for the options.level.inset key.
    final int levelInset = Shortcuts.$int("options.level.inset", 10);
    // Working folders section
    add(new SectionPanel("D_U_P_Working_Folders", new MigLayout("fillx, ins 0")) {{
      // With the default inset the column spec reads 10[][grow, fill][]10, so only the middle
      // column, which holds the path label, stretches.
      add(new JPanel(new MigLayout("fillx", levelInset + "[][grow, fill][]" + levelInset)) {{
        add(new JLabel(Shortcuts.$S("D_U_P_Working_Data")));
        add(dataLocationLabel, "gapleft 10");
        add(dbBrowseButton, "wrap");
        // skip leaves the first cell empty so the warning starts under the path, and hidemode 3
        // makes the hidden warning take no space.
        add(uncWarningLabel, "hidemode 3, skip, span, wrap");
      }}, "growx, wrap");
    }}, "growx, wrap");
    add(streamingBackupCheckBox, "gapleft " + levelInset + ", wrap");
  }

  @Override
  public void load() {
    dataLocationLabel.setText(settings.getString(UserSetting.DB_DIR.getKey()));
    streamingBackupCheckBox.setSelected(settings.getBoolean(UserSetting.BACKUP_MINIMIZE_DISKUSAGE.getKey()));
  }

  @Override
  public void enableControls() {
    GuiUtils.profileDisable(settings, UserSetting.BACKUP_MINIMIZE_DISKUSAGE, streamingBackupCheckBox);
    // The warning follows the label text, which load filled from settings, rather than the model.
    boolean unc = dataLocationLabel.getText().startsWith("\\\\");
    uncWarningLabel.setVisible(unc);
  }

  private void launchChangeDataLocationDialog() {
    // The model is read after edit returns, so the label shows whatever data folder the model then
    // holds, whether or not it changed.
    workingFoldersEditor.edit(this, settings, model, WorkingFolderOption.EDIT_DATA);
    String dataPath = model.getDataFolder().getPath();
    dataLocationLabel.setText(dataPath);
    uncWarningLabel.setVisible(dataPath.startsWith("\\\\"));
  }

  @Override
  protected void saveContentsToUiModel() {
    // The saved path comes from the model, not from the label text.
    settings.setString(UserSetting.DB_DIR.getKey(), model.getDataFolder().getPath());
    settings.setBoolean(UserSetting.BACKUP_MINIMIZE_DISKUSAGE.getKey(), streamingBackupCheckBox.isSelected());
  }

  @Override
  protected void validateUiModel() throws Exception {
  }

}
