/*
 * Shows the Windows Image Backup options, kept in UiSettings: whether all critical volumes are
 * backed up, and which drive receives the dump. load restores both from settings and starts a
 * background GET to the base URI plus /wib. When that returns, init fills the drive list and apply
 * writes red HTML warnings into the verifyResult pane. Every change to the check box or the drive
 * list queries the server again and reruns apply, and saving writes the current choices back to
 * the settings.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.PropertiesStringResource;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.wib.WindowsImageBackupResult;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class WindowsImageBackupPage extends AbstractOptionsPage {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsImageBackupPage.class);

    /**
     * Shared by all instances and by getFactory, which reads the page title from it.
     */
    private static final StringResource strRes = new PropertiesStringResource();

    private final String allCriticalText = strRes.getString("all.critical");

    private final JCheckBox allCriticalButton = new JCheckBox(allCriticalText);
    /**
     * Starts with a single C: entry; load replaces the model, first with an empty one and then
     * with the drives the server reports.
     */
    private final JComboBox<String> dumpTargetDriveComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new String[]{"C:"}));
    private final JLabel dumpTargetDriveLabel = new JLabel(strRes.getString("dump.target.drive") + " ");
    private final JEditorPane verifyResult = new JEditorPane("text/html", "");
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiSettings settings;

    private WindowsImageBackupPage(final AsyncRequestService asyncRequestService, final RestEndPoint restEndPoint, final RestTemplate restTemplate, final UiSettings settings) {
        super(asyncRequestService);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.settings = settings;

        setLayout(new MigLayout("fillx, ins 0"));
        // Anonymous subclass whose initializer runs after SectionPanel's constructor, so these add
        // calls land in its content panel.
        JPanel backupSettingsPanel = new SectionPanel(strRes.getString("backup.settings")) {
            {
                setContentPanelLayout(new MigLayout("fillx, ins 0", "[][][]"));
                add(allCriticalButton, "spanx, wrap");
                add(dumpTargetDriveLabel, "gap left 22, gap top 10, split 2");
                add(dumpTargetDriveComboBox, "wrap");
                add(verifyResult, "gap left 39, gap top 10, spanx, push, grow, wrap");
            }
        };
        add(backupSettingsPanel, "grow, wrap");

        // Each change queries the server again rather than reusing the last result, and apply then
        // re-evaluates the warnings for the new selection.
        ActionListener changeListener = e -> {
            setControlsEnabled(allCriticalButton.isSelected());
            beginWindowsImageBackupQuery(WindowsImageBackupPage.this::apply);
        };

        allCriticalButton.addActionListener(changeListener);
        dumpTargetDriveComboBox.addActionListener(changeListener);

        final Font font = getFont();
        // Styles the HTML body with the page's own font family and size, for example body {
        // font-family: Dialog; font-size: 12pt; }, so the warnings match the surrounding labels.
        final String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";

        ((HTMLDocument) verifyResult.getDocument()).getStyleSheet().addRule(bodyRule);

        // Read-only and transparent, so the pane shows over the section background like a label.
        verifyResult.setOpaque(false);
        verifyResult.setEditable(false);

    }

    @Override
    protected void saveContentsToUiModel() {
        settings.setBoolean(UserSetting.WIB_ALL_CRITICAL.getKey(), allCriticalButton.isSelected());
        final Object dumpTarget = dumpTargetDriveComboBox.getSelectedItem();
        if (dumpTarget != null) { // none while the agent's volumes are not known: the stored target stays
            settings.setString(UserSetting.WIB_DUMP_TARGET.getKey(), dumpTarget.toString());
        }
    }

    @Override
    protected void validateUiModel() throws Exception {
    }

    @Override
    public void load() {
        // The stored target is read before the model is cleared and handed to init once the query
        // finishes.
        String targetDrive = settings.getString(UserSetting.WIB_DUMP_TARGET.getKey());
        // Empty until the query returns, so saving in the meantime keeps the stored target.
        dumpTargetDriveComboBox.setModel(new DefaultComboBoxModel<>());
        boolean allCriticalEnabled = settings.getBoolean(UserSetting.WIB_ALL_CRITICAL.getKey());
        allCriticalButton.setSelected(allCriticalEnabled);
        // setSelected fires no action event, so the controls are enabled here directly rather than
        // through changeListener.
        setControlsEnabled(allCriticalButton.isSelected());
        beginWindowsImageBackupQuery(result -> init(targetDrive, result));
    }

    private void init(final String targetDrive, final WindowsImageBackupResult result) {
        // Sorted set of the reported drives; a stored target the server did not report is added so
        // it stays selectable. For example, drives D: and C: with stored E: give C:, D:, E: with
        // E: selected, and apply then warns that E: does not exist.
        final Set<String> systemVolumes = Sets.newTreeSet(result.getDriveLetters());
        if (!Strings.isNullOrEmpty(targetDrive) && !systemVolumes.contains(targetDrive)) {
            systemVolumes.add(targetDrive);
        }
        dumpTargetDriveComboBox.setModel(new DefaultComboBoxModel<>(systemVolumes.toArray(new String[systemVolumes.size()])));
        dumpTargetDriveComboBox.setSelectedItem(targetDrive);
        apply(result);
    }

    private void setControlsEnabled(final boolean enabled) {
        dumpTargetDriveLabel.setEnabled(enabled);
        dumpTargetDriveComboBox.setEnabled(enabled);
        verifyResult.setEnabled(enabled);
    }

    private void beginWindowsImageBackupQuery(final WindowsImageBackupResultHandler handler) {
        // Queries the server in the background and hands the result to the handler on the event dispatch thread
        new SwingWorker<WindowsImageBackupResult, Object>() {
            @Override
            protected WindowsImageBackupResult doInBackground() throws Exception {
                return restTemplate.getForObject(restEndPoint.getBaseUri() + "/wib", WindowsImageBackupResult.class);
            }

            @Override
            protected void done() {
                try {
                    final WindowsImageBackupResult result = get();
                    handler.handle(result);
                } catch (InterruptedException e) {
                    // Interruption is only logged; the pane keeps its previous text.
                    LOGGER.error("Windows Image Backup query interrupted", e);
                } catch (ExecutionException e) {
                    LOGGER.error("Windows Image Backup query failed", e);
                    // A failed request lands here and replaces any warnings with a single red
                    // failure message.
                    verifyResult.setText("<font color=\"red\">" + strRes.getString("wib.query.failed") + "</font>");
                }
            }
        }.execute();
    }

    private boolean isCriticalDriveLetter(final List<String> criticalDriveLetters, final String driveLetter) {
        // Matches case-insensitively, so c: counts as critical when the server lists C:; a null or
        // empty selection is never critical.
        return !Strings.isNullOrEmpty(driveLetter) && Iterables.any(criticalDriveLetters, driveLetter::equalsIgnoreCase);
    }

    private void apply(final WindowsImageBackupResult result) {
        Preconditions.checkState(SwingUtilities.isEventDispatchThread(), "must be called on the event dispatch thread");

        boolean allCritical = allCriticalButton.isSelected();
        if (allCritical) {
            setControlsEnabled(true);

            // Up to three warnings are stacked: Windows Server Backup missing, a dump target that
            // is one of the critical drives, and a target absent from the reported drives. An
            // empty builder clears the pane.
            boolean wibNotInstalled = !result.isInstalled();
            String dumpTargetDrive = (String) dumpTargetDriveComboBox.getSelectedItem();
            boolean dumpTargetNotAllowed = isCriticalDriveLetter(result.getCriticalDriveLetters(), dumpTargetDrive);
            // Unlike the critical-drive check, this lookup is case-sensitive.
            boolean dumpTargetExists = result.getDriveLetters().contains(dumpTargetDrive);

            StringBuilder builder = new StringBuilder();
            if (wibNotInstalled) {
                builder.append("<font color=\"red\">")
                       .append(strRes.getString("windows.server.backup.is.not.installed.on.this.computer"))
                       .append("</font><br><br>");
            }
            if (dumpTargetNotAllowed) {
                builder.append("<font color=\"red\">")
                       .append(strRes.getString("wib.dump.to.system.drive.not.allowed.with.all.critical"))
                       .append("</font><br>");
            }
            if (!dumpTargetExists) {
                builder.append("<font color=\"red\">")
                       .append(strRes.getString("dump.target.drive.does.not.exist"))
                       .append("</font><br>");
            }
            verifyResult.setText(builder.toString());
        } else {
            // With all-critical off, the controls are disabled and any warnings are cleared.
            setControlsEnabled(false);
            verifyResult.setText("");
        }
    }

    @Override
    public void enableControls() {
    }

    /**
     * Returns a factory that registers the page under WINDOWS_IMAGE_BACKUP_PAGE; each createPanel
     * call builds a new page from the captured arguments.
     */
    public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService, final RestEndPoint restEndPoint, final RestTemplate restTemplate,
                                                             final UiSettings settings) {
        return new AbstractOptionPageFactory(OptionPageId.WINDOWS_IMAGE_BACKUP_PAGE, strRes.getString("wib.page.title")) {
            @Override
            public WindowsImageBackupPage createPanel() {
                return new WindowsImageBackupPage(asyncRequestService, restEndPoint, restTemplate, settings);
            }
        };
    }

    /**
     * Callback for a successful query result; done invokes it on the event dispatch thread.
     */
    private interface WindowsImageBackupResultHandler {
        void handle(WindowsImageBackupResult result);
    }

}
