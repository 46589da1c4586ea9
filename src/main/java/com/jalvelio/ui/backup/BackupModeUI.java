/*
 * Builds the My Computer tab on first use and connects its SelectionTree to the agent. getUI
 * creates the tree and panel once, and addModes and refreshModes both call it first so the tree
 * exists before load runs. The first load reports success or failure on the event bus, while a
 * reload only logs a failure. Each change in the tree calls save, which copies the selection on
 * the EDT and queues the PUT on a single daemon thread, so saves reach the agent in click order. A
 * failed save shows an error and reloads the agent's selection, so the tree again matches what the
 * agent holds.
 */
package com.jalvelio.ui.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.rest.RestEndPoint;
import com.google.common.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * The My Computer tab: the agent's backup selection as a {@link SelectionTree}. Each check or uncheck saves the
 * whole selection to the agent at once, one save after the other. Swing methods on the EDT.
 */
@Component
public class BackupModeUI {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupModeUI.class);

    private final EventBus eventBus;
    private final FileSystemView files;
    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final AsyncRequestService async;
    private final UiImages uiImages;
    private final StringResource strRes;
    /**
     * A single thread keeps the saves in order. It is a daemon so that it does not keep the JVM
     * alive at exit.
     */
    private final ExecutorService saver = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "backup-selection-save");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Both stay null until the first getUI, and every use goes through getUI first.
     */
    private SelectionTree tree;
    private JPanel ui;

    @Autowired
    BackupModeUI(EventBus eventBus, FileSystemView files, RestTemplate restTemplate, RestEndPoint restEndPoint,
            AsyncRequestService async, UiImages uiImages, StringResource strRes) {
        this.eventBus = eventBus;
        this.files = files;
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.async = async;
        this.uiImages = uiImages;
        this.strRes = strRes;
    }

    /** Loads the selection off the EDT, then posts whether it succeeded on the EDT. */
    public void addModes() {
        getUI();
        tree.load(() -> eventBus.post(new BackupModeInitialisationSucceededEvent()),
                e -> eventBus.post(new BackupModeInitialisationFailedEvent(e)));
    }

    public JComponent getUI() {
        if (ui == null) {
            tree = new SelectionTree(files, restTemplate, restEndPoint, async, uiImages, strRes);
            // The tree calls this on the EDT after each toggle.
            tree.setChangeListener(this::save);
            ui = new JPanel(new MigLayout("fill", "[grow, fill]", "[][grow, fill]"));
            ui.add(new JLabel(strRes.getString("ui.backup.selection.hint")), "wrap");
            ui.add(tree.getUI());
        }
        return ui;
    }

    /** Shows the agent's selection again. */
    public void refreshModes() {
        getUI();
        tree.load(() -> { }, e -> LOGGER.warn("Could not reload the backup selection", e));
    }

    private void save() {
        // The copy is taken on the EDT, where the tree's set is changed, so the saver thread only
        // ever sees this list.
        List<String> paths = tree.getSelection();
        saver.execute(() -> {
            try {
                tree.save(paths);
            } catch (RuntimeException e) {
                LOGGER.error("Could not save the backup selection", e);
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(ui, strRes.format("ui.backup.selection.not.saved", e.getMessage()),
                            strRes.getString("ui.backup.selection.not.saved.title"), JOptionPane.ERROR_MESSAGE);
                    // The reload replaces the tree's selection with the agent's, which drops the
                    // change that failed to save.
                    refreshModes();
                });
            }
        });
    }
}
