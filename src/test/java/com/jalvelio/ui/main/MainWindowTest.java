/*
 * Starts the main window through MainWindowDriver on a TestAgent, optionally with an account and
 * with program arguments. The first test checks the start tab, the setup wizard on first run,
 * toolbar buttons that are enabled only on the first tab, and the status after the agent stops.
 * The second test checks that Backup Now is refused with no selection, then runs a real backup and
 * checks the copied files and its log.
 */
package com.jalvelio.ui.main;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.testing.MainWindowDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.OptionsChangedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The main window as the program starts it, against the stand-in agent. */
class MainWindowTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @AfterEach
    void stop() {
        env.close();
    }

    /**
     * The arguments are set before the driver opens the window. Without account.json the setup
     * wizard appears on start.
     */
    private MainWindowDriver open(boolean account, String... arguments) throws Exception {
        env = TestAgent.start(dir).arguments(arguments);
        if (account) {
            Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\"}");
        }
        return MainWindowDriver.open(env);
    }

    @Test
    void opensOnTheAskedTabWithTheSetupWizardOnFirstRunAndBackupOnlyOnMyComputer() throws Exception {
        // --page=log is expected to select index 2 of the three tabs.
        MainWindowDriver main = open(false, "--page=log");
        StringResource strRes = env.bean(StringResource.class);
        String wizard = strRes.getString("ui.wizard.setup.title");
        await("the setup wizard", () -> showingWindow(w -> w instanceof JDialog && wizard.equals(((JDialog) w).getTitle())).isPresent());
        // The wizard is cancelled first so that the main window can be driven.
        TestAgent.click(strRes.getString("ui.cancel"));

        assertEquals(3, main.tabs().getTabCount());
        assertEquals(2, main.tabs().getSelectedIndex());
        await("ready", () -> main.shows(strRes.getString("ui.service.ready")));
        AbstractButton backup = main.toolbarButton(strRes.getString("ui.backup"));
        AbstractButton size = main.toolbarButton(strRes.getString("ui.size"));
        // On the log tab both buttons are disabled. The loop below expects them enabled on tab 0
        // and disabled on tab 1.
        assertFalse(backup.isEnabled() || size.isEnabled());
        JTabbedPane tabs = main.tabs();
        for (int tab : new int[] {0, 1}) {
            onEdt(() -> {
                tabs.setSelectedIndex(tab);
                return null;
            });
            assertEquals(tab == 0, onEdt(() -> backup.isEnabled() && size.isEnabled()));
        }

        // Stopping the agent is expected to turn the status to not responding.
        env.agent.stop();
        await("not responding", () -> main.shows(strRes.getString("ui.service.not.responding")));
    }

    @Test
    void backupNowIsRefusedWithoutSelectionThenCopiesTheSelectionAndRunsItsEnd() throws Exception {
        MainWindowDriver main = open(true);
        StringResource strRes = env.bean(StringResource.class);
        AbstractButton backup = main.toolbarButton(strRes.getString("ui.backup"));
        // With nothing selected the click brings a message box starting with "Nothing is
        // selected", answered with OK.
        SwingUtilities.invokeLater(backup::doClick);
        await("the refusal", () -> showingWindow(w -> TestAgent.find(w, JOptionPane.class,
                p -> String.valueOf(p.getMessage()).startsWith("Nothing is selected")).isPresent()).isPresent());
        TestAgent.click(strRes.getString("ui.ok"));

        Path a = Files.writeString(dir.resolve("a.txt"), "alpha");
        Path b = Files.writeString(dir.resolve("b.txt"), "beta");
        // The selection is put straight to the agent's /backup/selection endpoint with the
        // program's own RestTemplate bean.
        env.bean(RestTemplate.class).put(env.agent.getBaseUri() + "/backup/selection", List.of(a.toString(), b.toString()));
        CountDownLatch done = new CountDownLatch(1);
        // The subscriber is registered before the click so that no OptionsChangedEvent can be
        // missed; the latch is awaited only after the backup dialog's OK.
        env.bean(EventBus.class).register(new Object() {
            @Subscribe
            public void optionsChanged(OptionsChangedEvent event) {
                done.countDown();
            }
        });
        SwingUtilities.invokeLater(backup::doClick);
        // The backup is taken as ended once the progress dialog shows an OK button.
        await("the backup's end", () -> showingWindow(w -> w instanceof JDialog
                && strRes.getString("ui.backup.progress.title").equals(((JDialog) w).getTitle())
                && TestAgent.find(w, AbstractButton.class, o -> strRes.getString("ui.ok").equals(o.getText())).isPresent()).isPresent());
        TestAgent.click(strRes.getString("ui.ok"));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        Path store = env.stateDir().resolve("store");
        // Each absolute path loses its leading "/" and is resolved under store, so "/tmp/x/a.txt"
        // is expected at store/tmp/x/a.txt.
        assertEquals("alpha", Files.readString(store.resolve(a.toString().substring(1))));
        assertEquals("beta", Files.readString(store.resolve(b.toString().substring(1))));
        // The listing is a stream over the folder, closed by try-with-resources. A name such as
        // Backup_123.log matches.
        try (Stream<Path> logs = Files.list(env.stateDir().resolve("logs"))) {
            assertTrue(logs.anyMatch(log -> log.getFileName().toString().matches("Backup_\\d+\\.log")));
        }
    }
}
