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
import com.jalvelio.ui.options.OptionsDialog;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window as the program starts it, against the stand-in agent. */
class MainWindowTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @AfterEach
    void stop() {
        env.close();
    }

    private MainWindowDriver open(boolean account, String... arguments) throws Exception {
        env = TestAgent.start(dir).arguments(arguments);
        if (account) {
            Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\"}");
        }
        return MainWindowDriver.open(env);
    }

    @Test
    void opensOnTheAskedTabWithTheSetupWizardOnFirstRunAndBackupOnlyOnMyComputer() throws Exception {
        MainWindowDriver main = open(false, "--page=log");
        StringResource strRes = env.bean(StringResource.class);
        String wizard = strRes.getString("ui.wizard.setup.title");
        await("the setup wizard", () -> showingWindow(w -> w instanceof JDialog && wizard.equals(((JDialog) w).getTitle())).isPresent());
        TestAgent.click(strRes.getString("ui.cancel"));

        assertEquals(3, main.tabs().getTabCount());
        assertEquals(2, main.tabs().getSelectedIndex());
        assertTrue(main.shows(strRes.getString("ui.service.ready")));
        AbstractButton backup = main.toolbarButton(strRes.getString("ui.backup"));
        AbstractButton size = main.toolbarButton(strRes.getString("ui.size"));
        assertFalse(backup.isEnabled() || size.isEnabled());
        for (int tab : new int[] {0, 1}) {
            onEdt(() -> {
                main.tabs().setSelectedIndex(tab);
                return null;
            });
            assertEquals(tab == 0, onEdt(() -> backup.isEnabled() && size.isEnabled()));
        }

        env.agent.stop();
        await("not responding", () -> main.shows(strRes.getString("ui.service.not.responding")));
    }

    @Test
    void backupNowCopiesTheSelectionShowsItsProgressAndItsLog() throws Exception {
        MainWindowDriver main = open(true);
        StringResource strRes = env.bean(StringResource.class);
        main.toolbarButton(strRes.getString("ui.backup")).doClick();
        await("the refusal", () -> showingWindow(w -> TestAgent.find(w, JOptionPane.class, p -> true).isPresent()).isPresent());
        TestAgent.click(strRes.getString("ui.ok"));
        // TODO selection + backup once the backup side has landed
    }
}
