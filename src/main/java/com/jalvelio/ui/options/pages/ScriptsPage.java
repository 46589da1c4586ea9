/*
 * Lets the user set a command to run before each backup, optionally aborting the backup on a
 * nonzero exit code, and a command to run after each backup. Both are stored on a server reached
 * with REST at the endpoint's base URI plus /scripts. load fetches the current settings into the
 * check boxes and text fields, and each check box switches its own field, browse button and, for
 * the before section, the abort box. On save, saveContentsToUiModel snapshots the controls into
 * scriptsModel, then validateUiModel checks the enabled paths and posts that snapshot, so the two
 * must run in that order.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.StringUtilities;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.dto.scripts.PostScriptModel;
import com.jalvelio.dto.scripts.PreScriptModel;
import com.jalvelio.dto.scripts.ScriptTaskModel;
import com.jalvelio.dto.scripts.ScriptsModel;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiInfoLabel;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.rest.RestEndPoint;

import java.io.File;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Ui to configure Pre and Post scripts for backup plans.
 */
public class ScriptsPage extends AbstractOptionsPage {

    /**
     * Exclusive upper bound on a trimmed script path's length: isValidPath accepts 32767
     * characters and rejects 32768.
     */
    private static final int MAX_PATH_LENGTH = 32768;

    private final JCheckBox beforeCheckBox = new JCheckBox(Shortcuts.$S("Script_Run_this_command_before_each_backup"), false);
    private final JCheckBox abortCheckBox = new JCheckBox(Shortcuts.$S("Script_Abort_backup_if_exit_code_is_not_0"), false);
    private final JCheckBox afterCheckBox = new JCheckBox(Shortcuts.$S("Script_Run_this_command_after_each_backup"), false);

    private final JTextField beforeTextField = new JTextField(20);
    private final JTextField afterTextField = new JTextField(20);

    private final JButton beforeBrowse = new JButton(Shortcuts.$S("Browse"));
    private final JButton afterBrowse = new JButton(Shortcuts.$S("Browse"));

    private final StringResource strRes;
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final JDialog owner;
    private final FileChooserFactory fileChooserFactory;
    /**
     * Snapshot built by saveContentsToUiModel and sent by validateUiModel; it is null until the
     * first saveContentsToUiModel call.
     */
    private ScriptsModel scriptsModel;

    /**
     * Instances come only from the factory returned by getFactory; the components are laid out
     * here, once, before load fills them.
     */
    private ScriptsPage(final AsyncRequestService asyncRequestService, final StringResource strRes, final RestEndPoint restEndPoint, final RestTemplate restTemplate,
                        final JDialog owner, final FileChooserFactory fileChooserFactory) {
        super(asyncRequestService);

        this.strRes = strRes;
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.owner = owner;
        this.fileChooserFactory = fileChooserFactory;

        build();
    }

    private void build() {

        final JComponentBuilder<ScriptsPage> builder = new JComponentBuilder<>(this);
        // A single filling column, so each section panel stretches to the page width.
        builder.setLayout(new MigLayout("fillx, ins 0", "[fill]"));

        // before script section
        JComponentBuilder<JPanel> sectionPanelBefore = builder.addSectionPanel("Script_Before_Backup", "growx, wrap");
        sectionPanelBefore.setLayout(new MigLayout("fillx, ins 0", "", ""));
        // Keeps the path field, browse button and abort box usable only while the before script is
        // enabled; enableControls applies the same rule from the current check box state.
        beforeCheckBox.addItemListener(e -> {
            final boolean isSelected = beforeCheckBox.isSelected();
            beforeTextField.setEnabled(isSelected);
            abortCheckBox.setEnabled(isSelected);
            beforeBrowse.setEnabled(isSelected);
        });

        // Puts the absolute path of the chosen file into the field; cancelling the dialog leaves
        // the field's text unchanged.
        beforeBrowse.addActionListener(e -> {
            JFileChooser fileChooser = fileChooserFactory.createFileChooser();

            if (e.getSource() == beforeBrowse) {
                int returnVal = fileChooser.showOpenDialog(owner);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    final File file = fileChooser.getSelectedFile();
                    beforeTextField.setText(file.getAbsolutePath());
                }
            }
        });

        // The check box sits on its own row, then the field grows beside the browse button, then
        // the abort box follows, each indented further than the check box.
        sectionPanelBefore.add(beforeCheckBox, "wrap, gapleft 20");
        sectionPanelBefore.add(beforeTextField, "gapleft 35, grow, pushx");
        sectionPanelBefore.add(beforeBrowse, "gapright 25, wrap");
        sectionPanelBefore.add(abortCheckBox, "wrap, gapleft 35");
        sectionPanelBefore.setVisible(true);

        // after script section
        JComponentBuilder<JPanel> sectionPanelAfter = builder.addSectionPanel("Script_After_Backup", "growx, wrap");
        sectionPanelAfter.setLayout(new MigLayout("fillx, ins 0", "", ""));
        // Same enabling rule as the before section, without an abort box.
        afterCheckBox.addItemListener(e -> {
            final boolean isSelected = afterCheckBox.isSelected();
            afterTextField.setEnabled(isSelected);
            afterBrowse.setEnabled(isSelected);
        });
        afterBrowse.addActionListener(e -> {
            JFileChooser fileChooser = fileChooserFactory.createFileChooser();

            if (e.getSource() == afterBrowse) {
                int returnVal = fileChooser.showOpenDialog(owner);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    final File file = fileChooser.getSelectedFile();
                    afterTextField.setText(file.getAbsolutePath());
                }
            }
        });
        sectionPanelAfter.add(afterCheckBox, "wrap, gapleft 20");
        sectionPanelAfter.add(afterTextField, "gapleft 35, grow, pushx");
        sectionPanelAfter.add(afterBrowse, "gapright 25, wrap");
        // The note spans the remaining columns beneath the after controls.
        sectionPanelAfter.add(new UiInfoLabel(new String[]{strRes.getString("ui.options.scripts.cancel.note")}), "gapleft 35, growx, span");
        sectionPanelAfter.setVisible(true);
    }

    @Override
    public void load() {
        // load from remote server instance
        final Optional<PreScriptModel> beforeBackUpScript = getBeforeModel(getScriptModel());
        final Optional<PostScriptModel> afterBackUpScript = getAfterModel(getScriptModel());

        if (beforeBackUpScript.isPresent()) {
            beforeCheckBox.setSelected(beforeBackUpScript.get().isEnabled());
            beforeTextField.setText(beforeBackUpScript.get().getCommand());
            abortCheckBox.setSelected(beforeBackUpScript.get().isAbortOnError());
        }

        if (afterBackUpScript.isPresent()) {
            afterCheckBox.setSelected(afterBackUpScript.get().isEnabled());
            afterTextField.setText(afterBackUpScript.get().getCommand());
        }
    }

    @Override
    public void enableControls() {
        final boolean beforeIsSelected = beforeCheckBox.isSelected();
        beforeTextField.setEnabled(beforeIsSelected);
        beforeBrowse.setEnabled(beforeIsSelected);
        abortCheckBox.setEnabled(beforeIsSelected);

        final boolean afterIsSelected = afterCheckBox.isSelected();
        afterTextField.setEnabled(afterIsSelected);
        afterBrowse.setEnabled(afterIsSelected);
    }

    /**
     * Returns a factory that registers the page under BACKUP_SCRIPTS_PAGE with a localized title;
     * each createPanel call builds a new ScriptsPage from the captured arguments.
     */
    public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService, final StringResource strRes, final RestEndPoint restEndPoint,
                                                             final RestTemplate restTemplate, final JDialog owner, final FileChooserFactory fileChooserFactory) {
        return new AbstractOptionPageFactory(OptionPageId.BACKUP_SCRIPTS_PAGE, strRes.getString("ui.backup.scripts.page.title")) {
            @Override
            public ScriptsPage createPanel() {
                return new ScriptsPage(asyncRequestService, strRes, restEndPoint, restTemplate, owner, fileChooserFactory);
            }
        };
    }

    private boolean isValidPath(final String scriptLoc) {
        // A path is valid when StringUtilities.isNotBlank accepts it and it has fewer than
        // MAX_PATH_LENGTH characters; callers pass it already trimmed.
        return StringUtilities.isNotBlank(scriptLoc) && scriptLoc.length() < MAX_PATH_LENGTH;
    }

    private ScriptsModel getScriptModel() {
        // Fetches the whole scripts configuration with a GET; RestTemplate throws on an error
        // status instead of returning.
        return restTemplate.getForObject(restEndPoint.getBaseUri() + "/scripts", ScriptsModel.class);
    }

    /**
     * Walks the optional backup entry to its optional pre script, yielding empty if either level
     * is absent.
     */
    private static Optional<PreScriptModel> getBeforeModel(final ScriptsModel model) {
        final Optional<ScriptTaskModel> scriptTaskModel = model.getBackup();
        return scriptTaskModel.flatMap(ScriptTaskModel::getPre);
    }

    /**
     * Same walk as getBeforeModel, ending at the post script.
     */
    private static Optional<PostScriptModel> getAfterModel(final ScriptsModel model) {
        final Optional<ScriptTaskModel> scriptTaskModel = model.getBackup();
        return scriptTaskModel.flatMap(ScriptTaskModel::getPost);
    }

    /**
     * Sends the snapshot with a POST to /scripts. A 417 Expectation Failed reply carries the
     * server's error details, which are parsed into an ErrorInfo and rethrown as
     * CouldNotSaveOptionsException. Any other client error is rethrown unchanged, and server
     * errors raise a different exception that passes straight through.
     */
    private void postScriptModel(final ScriptsModel scriptsModel) throws Exception {
        try {
            restTemplate.postForObject(restEndPoint.getBaseUri() + "/scripts", scriptsModel, Void.class);
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() != HttpStatus.EXPECTATION_FAILED) throw ex;
            throw new CouldNotSaveOptionsException(
                    AbstractUiModel.parseErrorInfo(new ObjectMapperFactory().createMapper(), ex));
        }
    }

    @Override
    protected void saveContentsToUiModel() {

        final boolean beforeCheck = beforeCheckBox.isSelected();
        final boolean afterCheck = afterCheckBox.isSelected();
        final String beforeScript = beforeTextField.getText().trim();
        final boolean abortCheck = abortCheckBox.isSelected();
        final String afterScript = afterTextField.getText().trim();

        // A script part is kept only when its trimmed path is valid, whatever its check box says.
        // For example, the before box unchecked with path C:\run.bat still yields
        // PreScriptModel(false, C:\run.bat, abort), while a blank path drops the part and sends it
        // as empty.
        final boolean isBeforeScriptValid = isValidPath(beforeScript);
        final boolean isAfterScriptValid = isValidPath(afterScript);

        final PreScriptModel pre;
        final PostScriptModel post;

        if (isBeforeScriptValid) {
            pre = new PreScriptModel(beforeCheck, beforeScript, abortCheck);
        } else {
            pre = null;
        }

        if (isAfterScriptValid) {
            post = new PostScriptModel(afterCheck, afterScript);
        } else {
            post = null;
        }

        // The backup entry is always present; only its pre and post parts may be empty.
        final ScriptTaskModel scriptsTaskModel = new ScriptTaskModel(Optional.ofNullable(pre), Optional.ofNullable(post));
        scriptsModel = new ScriptsModel(Optional.of(scriptsTaskModel));
    }

    @Override
    protected void validateUiModel() throws Exception {
        // Only enabled sections need a valid path; a disabled section with a blank path passes
        // here and is left out of the snapshot.
        if (beforeCheckBox.isSelected()) {
            final String scriptLoc = beforeTextField.getText().trim();
            if (!isValidPath(scriptLoc)) {
                // Focus moves to the failing field before the throw. The before section is checked
                // first, so when both paths are invalid only its error is reported.
                beforeTextField.requestFocus();
                throw new CouldNotSaveOptionsException(
                        new ErrorInfo(Shortcuts.$S("Script_Script_path_required_title"), Shortcuts.$S("Script_Invalid_before_script_message")));
            }
        }

        if (afterCheckBox.isSelected()) {
            final String scriptLoc = afterTextField.getText().trim();
            if (!isValidPath(scriptLoc)) {
                afterTextField.requestFocus();
                throw new CouldNotSaveOptionsException(
                        new ErrorInfo(Shortcuts.$S("Script_Script_path_required_title"), Shortcuts.$S("Script_Invalid_after_script_message")));
            }
        }

        // Posts the snapshot from the latest saveContentsToUiModel call, not the text read above;
        // nothing is sent when either check fails.
        postScriptModel(scriptsModel);

    }

}
