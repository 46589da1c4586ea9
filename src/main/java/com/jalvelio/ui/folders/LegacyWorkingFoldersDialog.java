/*
 * Shows a dialog with one row per working folder that the option selects, data and/or logs, each a
 * text field with a browse button, and commits the edits through WorkingFolderHelper. The
 * constructor builds the rows, fills them from the model, then wires validation, in that order
 * because each step needs the components made by the one before. Accepting validates and moves
 * every changed folder, writes the new path into the model, and closes only when all requested
 * changes succeeded; cancelling restores the last committed paths and closes.
 */
package com.jalvelio.ui.folders;

import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.common.StringUtilities.isBlank;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.ResourcePath;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.util.gui.BaseDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog containing the original layout for working folders.
 *
 */
class LegacyWorkingFoldersDialog extends BaseDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(
            LegacyWorkingFoldersDialog.class);
    public static final int COLUMNS = 40;
    private final WorkingFoldersModel model;
    private final WorkingFolderOption option;
    private final WorkingFolderValidator workingFolderValidator;
    private final WorkingFolderHelper helper;
    private JTextField dataTextField;
    private JTextField logsTextField;
    private JCheckBox logsMoveCheckBox;
    private Action dataAction;
    private Action logsAction;
    /**
     * Last path committed for each folder; onAccept compares new input against it and onCancel
     * restores it into the field.
     */
    private String currentDataPath;
    private String currentLogsPath;

    /**
     * Construct a new dialog instance.
     *
     * @param parent parent dialog
     * @param model datamodel
     * @param strRes string resources
     * @param resourcePath resource path
     * @param option selects the working folders to use
     * @param settings UI settings
     * @param uiImages images
     * @param workingFolderValidator a validator for working folders
     * @param fileChooserFactory file chooser factory
     */
    LegacyWorkingFoldersDialog(Dialog parent, WorkingFoldersModel model, StringResource strRes,
                               ResourcePath resourcePath, WorkingFolderOption option,
                               UiSettings settings, UiImages uiImages,
                               WorkingFolderValidator workingFolderValidator,
                               FileChooserFactory fileChooserFactory) {
        super(parent, option.getTitle().toText(strRes));
        this.model = model;
        this.option = option;
        this.workingFolderValidator = workingFolderValidator;
        helper = new WorkingFolderHelper(this, resourcePath, settings, fileChooserFactory);
        build();
        setup();
        // Packing first lets getPreferredSize reflect the laid-out rows, so the dialog cannot be
        // shrunk below its initial size.
        pack();
        addValidationLogic();
        setMinimumSize(getPreferredSize());
        setIconImage(uiImages.getImage(UiImage.ICON));
    }

    private void addValidationLogic() {
        SwingQuery q = new SwingQuery(this);

        // Every JTextField found under the dialog is monitored, and the OK button, located by the
        // name set in build, is enabled or disabled with the flag each change reports.
        q.find("JTextField").monitorTextChanges(ok -> {
            q.find("#OkButton").setEnabled(ok);
        });
    }

    /**
     * Turns the validator's exception into an integer result: 0 when the path is accepted,
     * otherwise the exception's code, so for example the legacy validator gives -1 for "/" on
     * non-Windows systems.
     */
    private static class ValidatorAdapter implements Function<String, Integer> {
        private final WorkingFolderValidator validator;

        ValidatorAdapter(WorkingFolderValidator validator) {
            this.validator = validator;
        }

        @Override
        public Integer apply(String path) {
            try {
                validator.validate(path);
                return 0;
            } catch (WorkingFolderValidationException ex) {
                return ex.getCode();
            }
        }
    }

    private void build() {
        // Three columns: label and browse button at fixed preferred width, the text field filling
        // the rest.
        setLayout(new MigLayout("fillx", "[pref!][fill][pref!]"));

        if (option.isData()) {
            dataTextField = new JTextField(COLUMNS);
            // The required tag and the validator adapter are stored as client properties on the
            // field itself rather than in this class.
            dataTextField.putClientProperty("tags", "required");
            dataTextField
                    .putClientProperty("validator", new ValidatorAdapter(workingFolderValidator));
            dataAction = new LegacyWorkingFolderBrowseAction($S("D_U_P_Working_Browse"), helper, dataTextField);
            add(new JLabel($S("D_U_P_Working_Data")));
            add(dataTextField, "pushx");
            add(new JButton(dataAction), "wrap");
        }

        if (option.isLogs()) {
            logsTextField = new JTextField(COLUMNS);
            logsTextField.putClientProperty("tags", "required");
            logsTextField.putClientProperty("validator",
                                            new ValidatorAdapter(workingFolderValidator));
            logsAction = new LegacyWorkingFolderBrowseAction($S("D_U_P_Working_Browse"), helper, logsTextField);
            add(new JLabel($S("D_U_P_Working_Log")));
            add(logsTextField, "pushx");
            add(new JButton(logsAction), "wrap");
            // Checked by default; its state is handed to moveLogsFolder on accept.
            logsMoveCheckBox = new JCheckBox($S("D_U_P_Move_Logs"), true);
            // Skips the label column so the checkbox lines up under the text field.
            add(logsMoveCheckBox, "skip 1, span, wrap");
        } else {
            // Without a logs row, a separator divides the data row from the buttons.
            add(new JSeparator(SwingConstants.HORIZONTAL), "span, wrap");
        }

        JPanel buttonPanel = new JPanel(new MigLayout("fillx", "push[][]"));
        JButton okButton = new JButton(new AbstractAction($S("Ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {

                onAccept();
            }
        });
        // The "#OkButton" query in addValidationLogic finds the button by this name.
        okButton.setName("OkButton");
        buttonPanel.add(okButton);
        buttonPanel.add(new JButton(new AbstractAction($S("Cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }));
        add(buttonPanel, "growx, span, wrap");
    }

    private void setup() {
        if (option.isData()) {
            WorkingFolderModel dataFolderModel = model.getDataFolder();
            setup(dataFolderModel, dataTextField, dataAction);
            currentDataPath = dataFolderModel.getPath();
        }

        if (option.isLogs()) {
            WorkingFolderModel logsFolderModel = model.getLogsFolder();
            setup(logsFolderModel, logsTextField, logsAction);
            currentLogsPath = logsFolderModel.getPath();
        }
    }

    private void setup(WorkingFolderModel folderModel, JTextField textField, Action action) {
        textField.setText(folderModel.getPath());

        // A profiled folder cannot be edited: both the field and its browse action are disabled
        // and explain why in a tooltip.
        if (folderModel.isProfiled()) {
            textField.setEnabled(false);
            textField.setToolTipText($S("PROFILING_Tooltip"));
            action.setEnabled(false);
            action.putValue(Action.SHORT_DESCRIPTION, $S("PROFILING_Tooltip"));
        }
    }

    private void onAccept() {
        try {
            // A ToBeChanged flag is set when validateDirs reports a change to apply, and the
            // matching Changed flag when the move succeeded.
            boolean dataToBeChanged = false;
            boolean dataChanged = false;
            boolean logsToBeChanged = false;
            boolean logsChanged = false;

            if (option.isData()) {
                String newDataPath = dataTextField.getText().trim();
                dataToBeChanged = helper.validateDirs(currentDataPath, newDataPath);

                if (dataToBeChanged) {
                    // Only after a successful move is the model updated and the committed path
                    // advanced, so a failed move leaves both untouched and the dialog open.
                    dataChanged = helper.moveDataFolder(newDataPath);

                    if (dataChanged) {
                        model.getDataFolder().setPath(newDataPath);
                        currentDataPath = newDataPath;
                    }
                }
            }

            // The data folder is already committed before the logs are handled, so a later logs
            // failure does not undo it and a retry sees no data change.
            if (option.isLogs()) {
                String newLogsPath = logsTextField.getText().trim();
                logsToBeChanged = helper.validateDirs(currentLogsPath, newLogsPath);

                if (logsToBeChanged) {
                    logsChanged =
                        helper.moveLogsFolder(newLogsPath, logsMoveCheckBox.isSelected());

                    if (logsChanged) {
                        model.getLogsFolder().setPath(newLogsPath);
                        currentLogsPath = newLogsPath;
                    }
                }
            }

            // Closes when every requested change happened: for example, data moved and logs
            // unchanged gives (true) && (true); a data move returning false keeps the dialog open
            // for another try.
            if ((!dataToBeChanged || dataChanged) && (!logsToBeChanged || logsChanged)) {
                dispose();
            }
        } catch (Exception ex) {
            // Any exception from validation or moving lands here and is shown to the user instead
            // of closing the dialog.
            LOGGER.warn("Working folder validation failed.", ex);
            String msg = ex.getMessage();

            if (isBlank(msg)) {
                JOptionPane.showMessageDialog(this, $S("A_O_D_Unable_to_save_settings"),
                                              $S("Error"), JOptionPane.ERROR_MESSAGE);
            } else {
                // HTML wrappers in the message are stripped and every line-break form becomes
                // <br>, so the text can be embedded in one html block that JOptionPane renders
                // across lines.
                msg = msg.replaceAll("<html>", "").replaceAll("<HTML>", "");
                msg = msg.replaceAll("</html>", "").replaceAll("</HTML>", "");
                msg = msg.replaceAll("\\r\\n", "<br>").replaceAll("\\r", "<br>")
                         .replaceAll("\\n", "<br>");
                msg = "<html>" + $S("A_O_D_Unable_to_save_settings") + ": " + msg + "</html>";
                JOptionPane.showMessageDialog(this, msg, $S("Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Only the fields are reset; the model was already updated by any accepted change and is not
     * touched.
     */
    private void onCancel() {
        if (option.isData()) {
            dataTextField.setText(currentDataPath);
        }

        if (option.isLogs()) {
            logsTextField.setText(currentLogsPath);
        }

        dispose();
    }
}
