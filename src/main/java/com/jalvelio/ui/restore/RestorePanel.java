/*
 * Builds and drives the My Backups tab. activate() and the reload triggers start a background load
 * through AsyncRequestService; it fills the RestoreTree and, when the folder field is empty, the
 * default restore folder. restore() turns the checked files of one source and the chosen target
 * into a RestoreRequest, then posts RestoreStartedEvent with the agent's task id. The loads
 * counter ties each result to the request that produced it, so a late answer never overwrites
 * newer content.
 */
package com.jalvelio.ui.restore;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.restore.RestoreRequest;
import com.jalvelio.dto.restore.RestoreSource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.google.common.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The My Backups tab: the files of each restore source in a check-box tree, read from the agent while the tab is
 * shown, and where to restore the checked ones (their original place or a folder). Call on the EDT.
 */
public class RestorePanel {

    /**
     * One background request returns both values, so the tree and the folder field are updated in
     * the same callback.
     */
    private record Loaded(List<RestoreSource> sources, String defaultPath) {
    }

    private final JFrame owner;
    private final RestoreModel model;
    private final RestoreTree tree;
    private final AsyncRequestService async;
    private final FileChooserFactory fileChooserFactory;
    private final EventBus eventBus;
    private final StringResource strRes;
    private final JPanel panel = new JPanel(new MigLayout("fill", "[][][grow,fill][]", "[][grow,fill][][]"));
    private final JLabel status = new JLabel();
    private final JRadioButton original;
    private final JRadioButton folder;
    private final JTextField folderField = new JTextField();
    private final JButton browse;
    /**
     * True between activate() and deactivate(). Reload triggers skip the request while it is
     * false, and the next activate() loads anyway.
     */
    private boolean active;
    /** The number of the latest load; a later load or deactivate() drops an earlier one's outcome. */
    private int loads;

    RestorePanel(JFrame owner, RestoreModel model, RestoreTree tree, AsyncRequestService async,
            FileChooserFactory fileChooserFactory, EventBus eventBus, StringResource strRes) {
        this.owner = owner;
        this.model = model;
        this.tree = tree;
        this.async = async;
        this.fileChooserFactory = fileChooserFactory;
        this.eventBus = eventBus;
        this.strRes = strRes;
        original = new JRadioButton(strRes.getString("ui.restore.target.original"), true);
        folder = new JRadioButton(strRes.getString("ui.restore.target.folder"));
        ButtonGroup target = new ButtonGroup();
        target.add(original);
        target.add(folder);
        browse = new JButton(strRes.getString("ui.restore.browse"));
        browse.addActionListener(e -> chooseFolder());
        // The folder field and the Browse button follow the Folder radio button; the
        // setEnabled(false) calls below match Original being selected at start.
        folder.addItemListener(e -> {
            folderField.setEnabled(folder.isSelected());
            browse.setEnabled(folder.isSelected());
        });
        folderField.setEnabled(false);
        browse.setEnabled(false);

        // wmin 0 lets a long status text be cut instead of widening the panel; the full text of an
        // error also goes into the tool tip.
        panel.add(status, "span, wmin 0, wrap");
        panel.add(new JScrollPane(tree.getUI()), "span, grow, wrap");
        panel.add(new JLabel(strRes.getString("ui.restore.target")));
        panel.add(original, "span, wrap");
        panel.add(folder, "skip");
        panel.add(folderField);
        panel.add(browse);
    }

    public JComponent getUI() {
        return panel;
    }

    /** The tab is shown: reads the files. */
    public void activate() {
        active = true;
        load();
    }

    /** The tab is left: a load still running is dropped. */
    public void deactivate() {
        active = false;
        // Raising the counter makes the callbacks of any pending load see a different number and
        // do nothing.
        loads++;
        status.setText("");
    }

    public void refresh() {
        reload();
    }

    public void backupCompleted() {
        reload();
    }

    public void accountWizardCompleted() {
        reload();
    }

    public void snapshotsSetupChanged() {
        reload();
    }

    /** Asks the agent to restore the checked files and posts {@link RestoreStartedEvent}; none checked: says so. */
    public void restore() {
        Map<String, List<String>> checked = tree.checkedFiles();
        // Exactly one source is accepted: none gives the nothing-checked message, and two or more
        // give the one-source message.
        if (checked.size() != 1) {
            JOptionPane.showMessageDialog(owner, strRes.getString(checked.isEmpty() ? "ui.restore.nothing.checked"
                    : "ui.restore.one.source"), strRes.getString("ui.restore.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Map.Entry<String, List<String>> files = checked.entrySet().iterator().next();
        // A null target stands for the original place.
        String target = folder.isSelected() ? folderField.getText().trim() : null;
        async.doRequestForObject(() -> {
            // files and target were read on the EDT before the request, so the background task
            // touches no Swing component.
            String taskId = model.startRestore(new RestoreRequest(files.getKey(), files.getValue(), target));
            // The folder becomes the default only after startRestore has returned; a refused
            // restore throws first and leaves the default unchanged.
            if (target != null) {
                model.setDefaultPath(target);
            }
            return taskId;
        }, taskId -> eventBus.post(new RestoreStartedEvent(taskId)),
                error -> JOptionPane.showMessageDialog(owner, strRes.format("ui.restore.failed", error.getMessage()),
                        strRes.getString("ui.restore.title"), JOptionPane.ERROR_MESSAGE));
    }

    private void reload() {
        if (active) {
            load();
        }
    }

    private void load() {
        // For example, activate starts load 1 and a backup completion starts load 2. If load 1
        // answers last, 1 != 2, so its result is dropped.
        int load = ++loads;
        // Captured now so the background task needs no Swing access; the default path is read only
        // for an empty field.
        boolean needsDefaultPath = folderField.getText().isEmpty();
        status.setText(strRes.getString("ui.restore.loading"));
        async.doRequestForObject(() -> new Loaded(model.getSources(), needsDefaultPath ? model.getDefaultPath() : null),
                loaded -> {
                    if (load == loads) {
                        status.setText("");
                        status.setToolTipText(null);
                        tree.show(loaded.sources());
                        // Checked again when the result arrives, so text the user typed in the
                        // meantime is not overwritten.
                        if (loaded.defaultPath() != null && folderField.getText().isEmpty()) {
                            folderField.setText(loaded.defaultPath());
                        }
                    }
                }, error -> {
                    if (load == loads) {
                        status.setText(strRes.format("ui.restore.load.failed", error.getMessage()));
                        status.setToolTipText(status.getText());
                        // The tree is emptied, so no files from an earlier load stay checkable.
                        tree.show(List.of());
                    }
                });
    }

    private void chooseFolder() {
        JFileChooser chooser = fileChooserFactory.createFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(strRes.getString("ui.restore.choose.folder"));
        fileChooserFactory.selectFile(chooser, folderField.getText());
        // Cancelling the chooser leaves the field as it was.
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            folderField.setText(chooser.getSelectedFile().getPath());
        }
    }
}
