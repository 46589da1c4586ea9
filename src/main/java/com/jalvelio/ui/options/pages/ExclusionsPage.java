/*
 * Options page for the user's own backup exclusions by file pattern, by file age and by folder
 * name, with a read-only section listing exclusions set by a profile. load fills the controls from
 * the user and profiled halves of ExclusionsUiModel, and change listeners keep each text area or
 * date picker enabled only while its check box is ticked. saveContentsToUiModel turns the text
 * areas into trimmed, non-empty line lists in the user part of the model. validateUiModel then
 * checks those lists and the date picker, stopping at the first problem. enableControls shows the
 * profiled section and its labels only for what the profile sets.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.agentframework.selection.filters.Filter;
import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.components.CustomJXDatePicker;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.ExclusionsUiModel;
import com.jalvelio.ui.options.models.ExclusionsUiModel.ProfiledExclusions;
import com.jalvelio.ui.options.models.ExclusionsUiModel.UserExclusions;
import com.jalvelio.util.os.OperatingSystem;
import com.jalvelio.util.text.StringUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Global Exclusions options
 */
public class ExclusionsPage extends AbstractOptionsPage {
  /**
   * Shared model; only its userExclusions part is written here, and the profiledExclusions part is
   * only read.
   */
  private final ExclusionsUiModel exclusionsModel;

  /**
   * Check box to enable exclude below list of files
   */
  private JCheckBox excludeFilesCheckBox;

  /**
   * List of files to exclude
   */
  private JTextArea excludeFilesTextArea;

  /**
   * Check box to enable exclude below files older than specified date
   */
  private JCheckBox excludeFilesOlderThanCheckBox;

  /**
   * Exclude files older than this date
   */
  private CustomJXDatePicker excludeFilesOlderThanDatePicker;

  /**
   * Check box to enable exclude below list of Folders
   */
  private JCheckBox excludeFoldersCheckBox;

  /**
   * List of Folders to exclude
   */
  private JTextArea excludeFoldersTextArea;

  /** profiling panel */
  private SectionPanel profilingPanel;

  /**
   * Names given to components through setName or the builder; the file pattern text area is named
   * with the BACKUP_EXCLUSION_FILTERS_SPEC setting key itself.
   */
  private static final String CMP_EXCL_FILTER_CHK = "cmpExclFilterChk";
  private static final String CMP_EXCL_FILTER_DEF = UserSetting.BACKUP_EXCLUSION_FILTERS_SPEC.getKey();

  private static final String CMP_EXCL_OLDER_THAN_CHK = "cmpExclOlderThanChk";
  private static final String CMP_EXCL_OLDER_THAN_DATE = "cmpExclOlderThanDate";

  private static final String CMP_EXCL_FOLDERS_CHK = "cmpExclFoldersListChk";
  private static final String CMP_EXCL_FOLDERS_LIST = "cmpExclFoldersList";

  private static final String PROFILING = "profiling";

  /**
   * Display format for the profiled date: two-digit day and month, then a four-digit year,
   * separated by slashes.
   */
  private static final String DATE_MASK = "dd/MM/yyyy";
  /**
   * Label introducing the profiled file and folder exclusions
   */
  private JLabel excludeFilterLabel;
  /**
   * Value associated with excludeFilterLabel
   */
  private JLabel excludeFilterValue;
  /**
   * Label displaying the profiled 'files older than' date
   */
  private JLabel excludeDateLabelValue;

  /**
   * Every page created by this factory shares the same ExclusionsUiModel.
   */
  public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                           StringResource strRes, final ExclusionsUiModel model) {
    return new AbstractOptionPageFactory(OptionPageId.GLOBAL_EXCLUSIONS_PAGE,
            strRes.getString("ui.global.exclusions.page.title")) {
      @Override
      public ExclusionsPage createPanel() {
        return new ExclusionsPage(asyncRequestService, model);
      }
    };
  }

  private ExclusionsPage(AsyncRequestService asyncRequestService, final ExclusionsUiModel exclusionsModel) {
    super(asyncRequestService);
    this.exclusionsModel = exclusionsModel;
    JComponentBuilder<JPanel> rootPanel = new JComponentBuilder<>(this);
    rootPanel.setLayout(new MigLayout("fillx, ins 0", "[fill]"));
    createExcludeFilesPanel(rootPanel);
    createExcludeFoldersPanel(rootPanel);
    // Profiled Exclude Files
    createProfiledExcludeFilesPanel(rootPanel);
    // Attached only after the create methods have assigned the fields these lambdas use. A change
    // listener on a check box also fires when load calls setSelected, so loading a value updates
    // the enabled state of its input as well.
    excludeFilesCheckBox.addChangeListener(e -> excludeFilesTextArea.setEnabled(excludeFilesCheckBox.isSelected()));
    excludeFilesOlderThanCheckBox.addChangeListener(e -> excludeFilesOlderThanDatePicker.getComponent()
            .setEnabled(excludeFilesOlderThanCheckBox.isSelected()));
    excludeFoldersCheckBox.addChangeListener(e -> excludeFoldersTextArea.setEnabled(excludeFoldersCheckBox.isSelected()));
  }

  private void createExcludeFilesPanel(JComponentBuilder<JPanel> rootPanel) {
    JComponentBuilder<JPanel> excludeFilesPanel = rootPanel.addSectionPanel("G_F_P_Exclude_Files", "wrap");
    // The first column fills and the second keeps its preferred size; the three rows hold the
    // check box, the text area with its examples aligned to the top, and the date row.
    excludeFilesPanel.setLayout(new MigLayout("fillx, ins 0", "[fill][pref!]", "[][top][]"));
    excludeFilesCheckBox = excludeFilesPanel.addCheckBox(CMP_EXCL_FILTER_CHK, "G_F_P_Exclude_these_files",
            "wrap, span").getComponent();
    excludeFilesTextArea = new JTextArea(7, 20);
    excludeFilesTextArea.setName(CMP_EXCL_FILTER_DEF);
    excludeFilesPanel.add(new JScrollPane(excludeFilesTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
      @Override
      public Dimension getPreferredSize() {
        // Reporting the minimum width as the preferred width stops long pattern lines from
        // widening the page; growx then stretches the pane to the available width, and the
        // preferred height still comes from the seven text rows.
        return new Dimension(super.getMinimumSize().width, super.getPreferredSize().height);
      }
    }, "gapleft 21, growx");

    // The examples column is fixed at 100 pixels wide.
    JComponentBuilder<JPanel> excludeFileDescriptionPanel = excludeFilesPanel.add(new JPanel(new MigLayout("ins 5")), "w 100!, wrap");
    excludeFileDescriptionPanel.addStaticLabel(Shortcuts.$S("G_F_P_Examples"), "wrap");
    // Sample patterns shown as text only; their colour comes from the options.value.foreground key
    // with black passed as the default.
    excludeFileDescriptionPanel.addStaticLabel("file?.doc", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));
    excludeFileDescriptionPanel.addStaticLabel("video*.*", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));
    excludeFileDescriptionPanel.addStaticLabel("*.mp3", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));
    excludeFileDescriptionPanel.addStaticLabel("specific.avi", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));

    // Files older than:
    JComponentBuilder<JPanel> filesOlderThanPanel = excludeFilesPanel.addPanelNoBorder("gaptop 10, wrap, span, growx")
            .setLayout(new MigLayout("ins 0"));
    // Empty constraints keep the date picker on the same row as this check box.
    excludeFilesOlderThanCheckBox = filesOlderThanPanel.addCheckBox(CMP_EXCL_OLDER_THAN_CHK,
            "G_F_P_Files_older_than", "").getComponent();
    excludeFilesOlderThanDatePicker =
            new CustomJXDatePicker();
    excludeFilesOlderThanDatePicker.getComponent().setName(CMP_EXCL_OLDER_THAN_DATE);
    filesOlderThanPanel.add(excludeFilesOlderThanDatePicker.getComponent(), "");
  }

  private void createExcludeFoldersPanel(JComponentBuilder<JPanel> rootPanel) {
    JComponentBuilder<JPanel> excludeFoldersPanel = rootPanel.addSectionPanel("G_F_P_Exclude_Folders", "wrap");
    // Same columns as the file section but only two rows, since folders have no date option.
    excludeFoldersPanel.setLayout(new MigLayout("fillx, ins 0", "[fill][pref!]", "[][top]"));
    excludeFoldersCheckBox = excludeFoldersPanel.addCheckBox(CMP_EXCL_FOLDERS_CHK, "G_F_P_Exclude_these_folders"
            , "wrap, span").getComponent();
    excludeFoldersTextArea = new JTextArea(7, 20);
    excludeFoldersTextArea.setName(CMP_EXCL_FOLDERS_LIST);
    excludeFoldersPanel.add(new JScrollPane(excludeFoldersTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(super.getMinimumSize().width, super.getPreferredSize().height);
      }
    }, "gapleft 21, growx");

    JComponentBuilder<JPanel> excludeFolderDescriptionPanel = excludeFoldersPanel.add(new JPanel(new MigLayout("ins 5")),
            "w 100!, wrap");
    excludeFolderDescriptionPanel.addStaticLabel(Shortcuts.$S("G_F_P_Examples"), "wrap");
    // Folder examples carry no wildcards because validateUiModel rejects * and ? in folder
    // entries.
    excludeFolderDescriptionPanel.addStaticLabel("My Music", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));
    excludeFolderDescriptionPanel.addStaticLabel("Data", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));
    excludeFolderDescriptionPanel.addStaticLabel("Photos", "gapleft 15, wrap")
            .setForeground(Shortcuts.$Clr("options.value.foreground", Color.BLACK));


  }

  private void createProfiledExcludeFilesPanel(JComponentBuilder<JPanel> rootPanel) {
    // The section starts hidden, and with hidemode 3 it takes no space until enableControls finds
    // profiled filters or a date.
    SectionPanel panel = new SectionPanel("G_F_P_Profiled_Exclusions", new MigLayout("ins 5"));
    panel.setName(PROFILING);
    panel.setVisible(false);
    rootPanel.add(panel, "hidemode 3, wrap");
    this.profilingPanel = panel;

    String tooltip = Shortcuts.$S("G_F_P_Profile_Tooltip");

    // Each label is also hidden on its own so enableControls can show the filter list and the date
    // line independently.
    excludeFilterLabel = new JLabel(Shortcuts.$S("G_F_P_Files_or_folders"));
    excludeFilterLabel.setVisible(false);
    excludeFilterLabel.setToolTipText(tooltip);
    panel.getContentPanel().add(excludeFilterLabel, "hidemode 3, gapleft 15, wrap");
    excludeFilterValue = new JLabel();
    excludeFilterValue.setVisible(false);
    excludeFilterValue.setToolTipText(tooltip);
    panel.getContentPanel().add(excludeFilterValue, "hidemode 3, gapleft 30, wrap");
    excludeDateLabelValue = new JLabel();
    excludeDateLabelValue.setVisible(false);
    excludeDateLabelValue.setToolTipText(tooltip);
    panel.getContentPanel().add(excludeDateLabelValue, "hidemode 3, gapleft 15, gaptop 10, wrap");
  }

  @Override
  public void enableControls() {
    // filtersPresent drives the filter label and value, datePresent the date line, and the section
    // is visible if either is true; with neither, the whole section collapses.
    ProfiledExclusions profiledExclusions = exclusionsModel.profiledExclusions();
    boolean filtersPresent = profiledExclusions.isExclusionsEnabled();
    boolean datePresent = profiledExclusions.isFileExclusionsBeforeDateProfiled();
    profilingPanel.setVisible(filtersPresent || datePresent);
    excludeFilterLabel.setVisible(filtersPresent);
    excludeFilterValue.setVisible(filtersPresent);
    excludeDateLabelValue.setVisible(datePresent);
  }

  @Override
  public void load() {
    loadUserExclusionPart();
    loadProfiledExclusionPart();
  }

  /**
   * Parts that are not profiled get empty text, so a reload clears values left by an earlier load.
   */
  private void loadProfiledExclusionPart() {
    ProfiledExclusions profileExclusionsModel =
            exclusionsModel.profiledExclusions();

    if (profileExclusionsModel.isExclusionsEnabled()) {
      // HTML puts each exclusion on its own line: a list of *.tmp and Cache becomes
      // <html>*.tmp<br>Cache</html>.
      excludeFilterValue.setText("<html>" + Joiner.on("<br>").join(profileExclusionsModel.getExclusions()) + "</html>");
    } else {
      excludeFilterValue.setText("");
    }

    if (profileExclusionsModel.isFileExclusionsBeforeDateProfiled()) {
      Optional<Date> profileDate = profileExclusionsModel.getProfiledExcludeFilesBeforeDate();
      // When the date is flagged as profiled but absent, the label keeps whatever text it had.
      if (profileDate.isPresent()) {
        String profiledDateString = new SimpleDateFormat(DATE_MASK).format(profileDate.get());
        excludeDateLabelValue.setText("<html>" + Shortcuts.$S("G_F_P_Files_older") + " <b>" + profiledDateString + "</b></html>");
      }
    } else {
      excludeDateLabelValue.setText("");
    }
  }

  private void loadUserExclusionPart() {
    UserExclusions userExclusionsModel =
            exclusionsModel.userExclusions();

    excludeFilesCheckBox.setSelected(userExclusionsModel.isFileExclusionsEnabled());
    // Entries are joined one per line, the inverse of the split in saveContentsToUiModel.
    excludeFilesTextArea.setText(Joiner.on('\n').join(userExclusionsModel.getFileExclusions()));

    excludeFoldersCheckBox.setSelected(userExclusionsModel.isFolderExclusionsEnabled());
    excludeFoldersTextArea.setText(Joiner.on('\n').join(userExclusionsModel.getFolderExclusions()));

    excludeFilesOlderThanCheckBox.setSelected(userExclusionsModel.isFileExclusionsBeforeDateEnabled());
    // When the model has no date, the picker keeps its current value.
    userExclusionsModel.getExcludeFilesBeforeDate().ifPresent(date -> excludeFilesOlderThanDatePicker.setDate(date));
  }

  /**
   * True when the option is off or has at least one entry: enabled with an empty list gives false
   * and fails validation, while off with an empty list passes.
   */
  private static boolean exclusionsExistWhenEnabled(boolean enabled, List<String> list) {
    return !enabled || !list.isEmpty();
  }

  @Override
  protected void saveContentsToUiModel() {
    UserExclusions userExclusionsModel =
            exclusionsModel.userExclusions();
    // Each line is trimmed and blank lines are dropped, so a line of spaces around *.mp3, then a
    // blank line, then file?.doc yields [*.mp3, file?.doc]; an empty area yields an empty list.
    List<String> excludeFiles = Splitter.on('\n').trimResults().omitEmptyStrings().splitToList(excludeFilesTextArea.getText());
    userExclusionsModel.setFileExclusions(excludeFiles);
    userExclusionsModel.setFileExclusionsEnabled(excludeFilesCheckBox.isSelected());

    List<String> excludeFolders = Splitter.on('\n').trimResults().omitEmptyStrings().splitToList(excludeFoldersTextArea.getText());
    userExclusionsModel.setFolderExclusions(excludeFolders);
    userExclusionsModel.setFolderExclusionsEnabled(excludeFoldersCheckBox.isSelected());

    // The date is written only while the box is ticked and the picker yields a date; otherwise the
    // model keeps its previous date, while the enabled flag below is still saved from the box.
    if (excludeFilesOlderThanCheckBox.isSelected()) {
      Optional<Date> date = excludeFilesOlderThanDatePicker.commitAndGetOptionalValue();
      date.ifPresent(userExclusionsModel::setExcludeFilesBeforeDate);
    }
    userExclusionsModel.setFileExclusionsBeforeDateEnabled(excludeFilesOlderThanCheckBox.isSelected());
  }

  /**
   * Checks the lists saveContentsToUiModel stored in the model, not the text areas, so typed text
   * is only validated once it has been saved. Checks run in a fixed order, and the first failure
   * moves focus to the offending control and throws, so later checks are skipped.
   */
  @Override
  protected void validateUiModel() throws Exception {
    UserExclusions userExclusionsModel =
            exclusionsModel.userExclusions();
    List<String> fileExclusions = userExclusionsModel.getFileExclusions();
    if (!exclusionsExistWhenEnabled(userExclusionsModel.isFileExclusionsEnabled(), fileExclusions)) {
      excludeFilesCheckBox.requestFocus();

      throw new CouldNotSaveOptionsException(new ErrorInfo(
              Shortcuts.$S("G_F_P_Invalid_exclusions_title"), Shortcuts.$S("G_F_P_Invalid_exclusions_content")));
    }
    // Every file pattern must pass Filter.isValidFilterSpec; an empty list passes this check.
    if (!fileExclusions.stream().allMatch(Filter::isValidFilterSpec)) {
      excludeFilesTextArea.requestFocus();
      throw new CouldNotSaveOptionsException(
              new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_exclusions_title"),
                      Shortcuts.$S("G_F_P_Invalid_file_types_specification")));
    }
    // Only on Windows, patterns containing any of ILLEGAL_WINDOWS_FILENAME_WILDCARD_CHARS are
    // refused; the message is given the OS name and those characters as one string.
    if (OperatingSystem.isWindows()) {
      boolean anyContainsIllegalWindowsWildcardChar = fileExclusions.stream()
              .anyMatch(filter -> StringUtils.containsAnyOf(filter, OperatingSystem.ILLEGAL_WINDOWS_FILENAME_WILDCARD_CHARS));
      if (anyContainsIllegalWindowsWildcardChar) {
        excludeFilesTextArea.requestFocus();
        throw new CouldNotSaveOptionsException(
                new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_exclusions_title"),
                        Shortcuts.$S("G_F_P_Invalid_OS_chars_in_excl_file_spec", "Windows",
                                String.valueOf(OperatingSystem.ILLEGAL_WINDOWS_FILENAME_WILDCARD_CHARS))));
      }
    }
    // This reads the picker again rather than the model, so a ticked box with no usable date is
    // refused here even though the save left the old date in place.
    if (excludeFilesOlderThanCheckBox.isSelected()) {
      Optional<Date> date = excludeFilesOlderThanDatePicker.commitAndGetOptionalValue();
      if (!date.isPresent()) {
        excludeFilesOlderThanDatePicker.getComponent().requestFocus();
        throw new CouldNotSaveOptionsException(
                new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_date_format_title"),
                        Shortcuts.$S("G_F_P_Invalid_date_format")));
      }
    }

    // Folder checks follow the same order as the file checks, with their own message keys.
    List<String> folderExclusions = userExclusionsModel.getFolderExclusions();
    if (!exclusionsExistWhenEnabled(userExclusionsModel.isFolderExclusionsEnabled(), folderExclusions)) {
      excludeFoldersCheckBox.requestFocus();
      throw new CouldNotSaveOptionsException(new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_exclude_folders_title"),
              Shortcuts.$S("G_F_P_Invalid_exclude_folders")));
    }
    // Wildcards * and ? are refused in folder entries on every OS, ahead of the Windows-only check
    // below.
    if (folderExclusions.stream()
            .anyMatch(folderExclusion -> StringUtils.containsAnyOf(folderExclusion, new char[]{'*', '?'}))) {
      excludeFoldersTextArea.requestFocus();
      throw new CouldNotSaveOptionsException(new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_exclude_folders_title"),
              Shortcuts.$S("G_F_P_Wild_cards_not_allowed_in_excl_folder_spec")));
    }
    // On Windows, folder entries are also checked against the path element character set rather
    // than the filename set used for file patterns.
    if (OperatingSystem.isWindows()) {
      boolean anyContainsIllegalWindowsWildcardChar =
              folderExclusions.stream().anyMatch(filter -> StringUtils.containsAnyOf(filter,
                      OperatingSystem.ILLEGAL_WINDOWS_PATH_ELEMENT_WILDCARD_CHARS));
      if (anyContainsIllegalWindowsWildcardChar) {
        excludeFilesTextArea.requestFocus();
        excludeFoldersTextArea.requestFocus();
        throw new CouldNotSaveOptionsException(new ErrorInfo(Shortcuts.$S("G_F_P_Invalid_exclude_folders_title"),
                Shortcuts.$S("G_F_P_Invalid_OS_chars_in_excl_folder_spec", "Windows",
                        String.valueOf(OperatingSystem.ILLEGAL_WINDOWS_PATH_ELEMENT_WILDCARD_CHARS))));

      }
    }
  }
}
