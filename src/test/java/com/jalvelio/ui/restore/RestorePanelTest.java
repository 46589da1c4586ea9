/*
 * Shows the My Backups panel in a visible frame against a test agent whose backup store holds two
 * files. It then drives a restore and a snapshot export and import through the UI. The test
 * registers itself on the application's EventBus and queues every posted event, so posted(type)
 * can wait for one kind. Folder choices are made by finding the showing JFileChooser and approving
 * a selection. Swing state is read on the EDT through onEdt and polled with await.
 */
package com.jalvelio.ui.restore;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringResource;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.snapshot.SnapshotExportAction;
import com.jalvelio.ui.snapshot.SnapshotImportAction;
import com.jalvelio.ui.snapshot.SnapshotImportChangeEvent;
import com.jalvelio.ui.tasks.TasksController;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The My Backups tab, restore and snapshot export/import against the stand-in agent. */
class RestorePanelTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private RestorePanel panel;
    /**
     * Filled from the bus and drained by posted(type); a blocking queue lets the test thread wait
     * for events with a timeout.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
        env.bean(EventBus.class).register(this);
        // as the main window does
        env.bean(TasksController.class).register("RestoreSourcePreparationTask",
                env.bean(RestoreSourcePreparationUiController.class), false);
        // The store mirrors original paths, so the tree lists home/alice/a.txt with "first" (5
        // bytes) and docs/b.txt with "second" (6 bytes).
        store("/home/alice/a.txt", "first");
        store("/home/alice/docs/b.txt", "second");
        // Built, shown and activated on the EDT; onEdt hands the panel back to the test thread.
        panel = onEdt(() -> {
            JFrame frame = new JFrame();
            RestorePanel created = env.bean(RestorePanelFactory.class).create(frame);
            frame.add(created.getUI());
            frame.setSize(600, 400);
            frame.setVisible(true);
            created.activate();
            return created;
        });
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Subscribe
    public void posted(Object event) {
        events.add(event);
    }

    private <T> T posted(Class<T> type) throws Exception {
        // Events of other types are dropped while searching, so they are gone for later calls; the
        // loop fails only after 20 s pass with no event at all.
        for (Object event = events.poll(20, TimeUnit.SECONDS); event != null; event = events.poll(20, TimeUnit.SECONDS)) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("Not posted: " + type.getSimpleName());
    }

    private void store(String originalPath, String content) throws Exception {
        // originalPath starts with a slash, so "/home/alice/a.txt" lands at store/home/alice/a.txt
        // in the state folder.
        Path file = env.stateDir().resolve("store" + originalPath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** The texts of the tree's rows, all expanded (call on the EDT). */
    private List<String> rows() {
        JTree tree = find(panel.getUI(), JTree.class, t -> true).get();
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Expanding while iterating raises getRowCount as children appear, so the loop reaches
            // every level of the tree.
            tree.expandRow(row);
            rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
        }
        return rows;
    }

    private void chooseFolder(Path folder) throws Exception {
        // The action opens the chooser later on the EDT, so the test waits until a chooser is
        // showing.
        await("the folder chooser", () -> showingWindow(w -> find(w, JFileChooser.class, c -> true).isPresent()).isPresent());
        // Queued on the EDT without waiting for it to run.
        SwingUtilities.invokeLater(() -> {
            JFileChooser chooser = find(showingWindow(w -> w instanceof Dialog).get(), JFileChooser.class, c -> true).get();
            chooser.setSelectedFile(folder.toFile());
            chooser.approveSelection();
        });
    }

    private void runAction(Class<? extends ActionListener> action, Path folder) throws Exception {
        ActionListener listener = env.bean(action);
        // Run later with a null event, so this thread stays free to answer the folder chooser the
        // action opens.
        SwingUtilities.invokeLater(() -> listener.actionPerformed(null));
        chooseFolder(folder);
    }

    /** The log of the progress dialog showing (call on the EDT). */
    private static String progressLog() {
        // Returns an empty string while no window with an editor pane is showing, so await can
        // poll before the progress dialog appears.
        return showingWindow(w -> find(w, JEditorPane.class, p -> true).isPresent())
                .map(w -> find(w, JEditorPane.class, p -> true).get().getText()).orElse("");
    }

    @Test
    void backedUpFilesAreListedAndOneIsRestoredToAChosenFolder() throws Exception {
        // the data folder moved since the backup: the backup store (the server's) stays where it is
        env.agent.getSettings().set(UserSetting.DB_DIR.getKey(), dir.resolve("moved data").toString());
        onEdt(() -> {
            panel.refresh();
            return null;
        });
        // Six rows: the source, home, alice, a.txt, docs, b.txt; so b.txt is row 5.
        await("the files", () -> rows().equals(List.of(strRes.getString("ui.restore.source.backup"), "home", "alice",
                "a.txt (5 bytes)", "docs", "b.txt (6 bytes)")));
        Path target = Files.createDirectories(dir.resolve("target"));
        onEdt(() -> {
            JTree tree = find(panel.getUI(), JTree.class, t -> true).get();
            // A press 4 px into row 5, at its vertical middle, checks b.txt only.
            Rectangle b = tree.getRowBounds(5);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, b.x + 4, b.y + b.height / 2, 1, false,
                    MouseEvent.BUTTON1));
            // Restoring to a chosen folder instead of the original location; the folder goes into
            // the panel's text field.
            find(panel.getUI(), JRadioButton.class, r -> r.getText().equals(strRes.getString("ui.restore.target.folder")))
                    .get().doClick();
            find(panel.getUI(), JTextField.class, f -> true).get().setText(target.toString());
            panel.restore();
            return null;
        });

        // The task id is used below to wait for the task's result and to name its log.
        RestoreStartedEvent started = posted(RestoreStartedEvent.class);
        Path restored = target.resolve("home/alice/docs/b.txt");
        // Waiting for the task result as well as the file ensures the summary log and settings are
        // written before they are checked.
        await("the restored file", () -> Files.isRegularFile(restored) && env.agent.getTasks().get(started.getTaskId())
                .getResult() != null);
        assertEquals("second", Files.readString(restored));
        assertFalse(Files.exists(target.resolve("home/alice/a.txt")), "only the checked file");
        // The chosen folder is kept as the default restore path.
        assertEquals(target.toString(), env.agent.getSettings().get(UserSetting.RESTORE_DEFAULT_PATH));
        // The summary log is named Restore_ plus the task's time plus .log_summary, in the log
        // folder.
        Path summary = Path.of(env.agent.getSettings().get(UserSetting.LOG_DIR),
                "Restore_" + env.agent.getTasks().get(started.getTaskId()).getTime() + ".log_summary");
        assertTrue(Files.readString(summary).startsWith("Files restored: 1 of 1"));
    }

    @Test
    void exportedThenImportedSnapshotIsASecondSource() throws Exception {
        Path snapshot = Files.createDirectories(dir.resolve("snapshot"));
        runAction(SnapshotExportAction.class, snapshot);
        // The export is done once snapshot.json exists and its progress dialog has closed.
        await("the export", () -> Files.isRegularFile(snapshot.resolve("snapshot.json"))
                && showingWindow(w -> w instanceof Dialog).isEmpty());

        runAction(SnapshotImportAction.class, snapshot);
        // The import announces itself on the bus before the panel is told that the snapshot setup
        // changed.
        posted(SnapshotImportChangeEvent.class);
        onEdt(() -> {
            panel.snapshotsSetupChanged();
            return null;
        });
        String source = strRes.format("ui.restore.source.snapshot", snapshot.toString());
        // The snapshot source is listed, and b.txt appears after row 5, under that second source.
        await("the second source", () -> rows().contains(source) && rows().lastIndexOf("b.txt (6 bytes)") > 5);
        // The imported folder is stored as dr.disk.restore.path.
        assertEquals(snapshot.toString(), env.agent.getSettings().get("dr.disk.restore.path"));
    }

    @Test
    void importOfAFolderWithoutSnapshotShowsTheAgentsError() throws Exception {
        Path empty = Files.createDirectories(dir.resolve("empty"));
        runAction(SnapshotImportAction.class, empty);
        // The agent's error for a folder lacking snapshot.json appears in the progress dialog's
        // log.
        await("the agent's error", () -> progressLog().contains(empty + ": snapshot.json is missing"));
    }
}
