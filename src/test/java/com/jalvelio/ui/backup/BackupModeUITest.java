/*
 * Exercises the backup selection UI against a fresh agent and Spring context started for each test
 * in a temporary folder. Before each test, the setup writes files/a.txt (5 bytes), files/sub/b.txt
 * (6 bytes) and files/sub/c.mp3. The tests read and set the agent's state through its REST
 * endpoints, using the context's RestTemplate, and drive Swing through SelectionTreeDriver and
 * TestAgent's EDT helpers.
 */
package com.jalvelio.ui.backup;

import static com.jalvelio.testing.SelectionTreeDriver.click;
import static com.jalvelio.testing.SelectionTreeDriver.show;
import static com.jalvelio.testing.SelectionTreeDriver.state;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.backup.size.SizeAction;
import com.jalvelio.ui.rest.RestEndPoint;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The My Computer tab's selection, the size of a selection, and the local copy's rollup after a backup. */
class BackupModeUITest {

    @TempDir
    Path dir;

    private TestAgent env;
    private RestTemplate rest;
    private String base;
    private Path files;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        rest = env.bean(RestTemplate.class);
        base = env.bean(RestEndPoint.class).getBaseUri();
        // At this point files holds files/sub so the two sub files can be written. It is then
        // moved up to the top folder that the tests select.
        files = Files.createDirectories(dir.resolve("files/sub"));
        Files.writeString(files.resolve("b.txt"), "world!");
        Files.writeString(files.resolve("c.mp3"), "excluded");
        files = files.getParent();
        Files.writeString(files.resolve("a.txt"), "hello");
    }

    @AfterEach
    void stop() {
        // Disposing the windows and stopping the context and agent after each test keeps one
        // test's dialogs and state out of the next.
        env.close();
    }

    private List<String> selection() {
        return List.of(rest.getForObject(base + "/backup/selection", String[].class));
    }

    private void select(Path path) {
        rest.put(base + "/backup/selection", List.of(path.toString()));
    }

    @Test
    void checkingSavesTheSelectionAndRefreshShowsTheAgents() throws Exception {
        BackupModeUI ui = env.bean(BackupModeUI.class);
        // A one-element array lets the anonymous subscriber record a result. A null entry means
        // the load event has not arrived yet.
        Boolean[] loadedOnEdt = new Boolean[1];
        env.bean(EventBus.class).register(new Object() {
            @Subscribe
            public void loaded(BackupModeInitialisationSucceededEvent event) {
                loadedOnEdt[0] = SwingUtilities.isEventDispatchThread();
            }
        });
        // addModes and the tree lookup run together in one EDT call, because the tree must be
        // found on the EDT after the UI builds it.
        JTree tree = onEdt(() -> {
            ui.addModes();
            return find(ui.getUI(), JTree.class, t -> true).get();
        });
        await("loaded", () -> loadedOnEdt[0] != null);
        // The load-succeeded event must be posted on the EDT, not on a background loader thread.
        assertTrue(loadedOnEdt[0]);

        click(tree, files);
        // Checking the folder saves a single entry: the folder itself.
        await("folder saved", () -> selection().equals(List.of(files.toString())));
        click(tree, files.resolve("sub"));
        // Unchecking sub splits the folder, so the saved selection becomes the folder's one
        // still-checked child, a.txt.
        await("the rest of the folder saved", () -> selection().equals(List.of(files.resolve("a.txt").toString())));
        TreePath folder = show(tree, files);
        TreePath sub = show(tree, files.resolve("sub"));
        // SelectionTreeDriver.state reads a selected but disabled check box as "partly".
        assertEquals("partly", onEdt(() -> state(tree, folder)));

        // This changes the selection on the agent behind the UI, so only refreshModes can bring
        // the tree up to date.
        select(files.resolve("sub").resolve("b.txt"));
        onEdt(() -> {
            ui.refreshModes();
            return null;
        });
        // With only b.txt selected, sub is partly checked and a.txt is no longer checked.
        await("reloaded", () -> state(tree, sub).equals("partly"));
        TreePath a = show(tree, files.resolve("a.txt"));
        assertEquals("unchecked", onEdt(() -> state(tree, a)));
    }

    @Test
    void sizeOfTheSelectionLessTheExclusions() throws Exception {
        select(files);
        rest.put(base + "/exclusions/user", Map.of("fileExclusionsEnabled", true, "fileExclusions", List.of("*.mp3")));
        SizeAction size = env.bean(SizeAction.class);
        SwingUtilities.invokeLater(() -> size.actionPerformed(new ActionEvent(new JButton(), 0, null)));
        // 2 files, 11 bytes means a.txt (5) plus b.txt (6); the *.mp3 exclusion drops c.mp3.
        await("the totals", () -> showingWindow(w -> find(w, JTextComponent.class,
                t -> t.getText().contains("Backup selection: 2 files, 11 bytes")).isPresent()).isPresent());
    }

    @Test
    void backupWithLocalCopyOnRollsUpIntoTheCopyFolder() throws Exception {
        Path copy = Files.createDirectories(dir.resolve("copy"));
        select(files);
        // Enables a local copy into the copy folder, keeping one copy.
        rest.put(base + "/localcopy/model", Map.of("enabled", true, "path", copy.toString(), "copiesToKeep", 1));
        rest.postForObject(base + "/backup", null, String.class);
        // The copy mirrors the source's absolute path under the copy folder. substring(1) drops
        // the leading separator, so /tmp/x/files lands at copy/tmp/x/files.
        Path copied = copy.resolve(files.toString().substring(1));
        await("the rollup", () -> Files.isRegularFile(copied.resolve("sub/b.txt")) && Files.isRegularFile(copied.resolve("a.txt")));
        // The rollup also leaves a Rollup_*.log file in the agent's state logs folder.
        await("its log", () -> Files.list(env.stateDir().resolve("logs")).anyMatch(f -> f.toString().endsWith(".log")
                && f.getFileName().toString().startsWith("Rollup_")));
    }
}
