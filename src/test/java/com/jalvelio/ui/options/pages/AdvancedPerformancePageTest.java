/*
 * Drives the Performance page of the Options dialog through OptionsDriver, reading and changing
 * its Swing controls only inside onEdt or edt calls. The first test seeds service.json, reads the
 * two heap spinners, edits them, presses OK and checks service.json and the application.memory
 * setting. The second starts a copy of /bin/sleep named msexchangeis so the agent reports that
 * process, then checks that the check box bound to exchange.mailbox.database.check.enabled loads
 * from that setting and saves back to it. openPage stores the driver in the options field, and the
 * tests use that field afterwards to press OK, so openPage must be called first.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jalvelio.dto.service.ServiceSettingsTransferModel;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.util.os.OperatingSystem;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Performance page: the backup service's heap (service settings), this program's heap and, on Windows, VSS. */
class AdvancedPerformancePageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private OptionsDriver options;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void theHeapSizesLoadAndSaveAndVssShowsOnlyOnWindows() throws Exception {
        // The username is not shown on the page, but the save below must still keep it.
        Files.writeString(env.stateDir().resolve("service.json"), "{\"username\":\"svc\",\"memory\":2048}");

        AdvancedPerformancePage page = openPage();
        List<JSpinner> spinners = onEdt(() -> spinners(page));
        // Spinners come in depth-first component order: the first holds the service heap from
        // service.json, the second this program's heap, which reads 512 here because nothing sets
        // it.
        assertEquals(2048, (int) onEdt(() -> spinners.get(0).getValue()));
        assertEquals(512, (int) onEdt(() -> spinners.get(1).getValue()));
        // The VSS check box is found by its component name and must be present and showing exactly
        // when the test runs on Windows.
        assertEquals(OperatingSystem.isWindows(), onEdt(() -> find(page, JCheckBox.class,
                b -> "backup.enable.vss".equals(b.getName()) && b.isShowing()).isPresent()));

        edt(() -> {
            spinners.get(0).setValue(1024);
            spinners.get(1).setValue(768);
        });
        // Pressing OK saves both pages' values; the checks below read them back from service.json
        // and the agent settings.
        options.okAndWaitClosed();

        // Reads service.json back with Jackson: the memory goes from 2048 to 1024, and the
        // username from the original file survives the rewrite.
        ServiceSettingsTransferModel service = new ObjectMapper()
                .readValue(env.stateDir().resolve("service.json").toFile(), ServiceSettingsTransferModel.class);
        assertEquals(1024, service.getMemory());
        assertEquals("svc", service.getUsername());
        // This program's heap is stored as a string setting, not in service.json.
        assertEquals("768", env.agent.getSettings().get("application.memory"));
    }

    /** The agent reports an Exchange store running (a process by that name): its check shows, loads and saves. */
    @Test
    void theExchangeCheckShowsWhileExchangeRunsAndIsSaved() throws Exception {
        // The agent only needs a process with the right executable name. The copy carries that
        // name, and the 120-second sleep keeps it running through the test. Where /bin/sleep is
        // missing, the test is skipped.
        Path sleep = Path.of("/bin/sleep");
        assumeTrue(Files.isExecutable(sleep), "needs /bin/sleep to pose as the Exchange store");
        Path store = Files.copy(sleep, dir.resolve("msexchangeis"));
        Process exchange = new ProcessBuilder(store.toString(), "120").start();
        try {
            // The setting is true before the page opens, so the check box must load selected.
            env.agent.getSettings().set("exchange.mailbox.database.check.enabled", "true");
            AdvancedPerformancePage page = openPage();
            JCheckBox check = onEdt(() -> find(page, JCheckBox.class,
                    b -> "exchange.mailbox.database.check.enabled".equals(b.getName()) && b.isShowing()).get());
            assertTrue(onEdt(check::isSelected));

            // One click unticks it, and OK must write "false" back.
            edt(check::doClick);
            options.okAndWaitClosed();
            assertEquals("false", env.agent.getSettings().get("exchange.mailbox.database.check.enabled"));
        } finally {
            // Runs even when an assertion fails; waitFor blocks until the process has exited.
            exchange.destroyForcibly().waitFor();
        }
    }

    /**
     * Opens the dialog at the page whose title has that string resource key, and keeps the driver
     * for the test's later OK.
     */
    private AdvancedPerformancePage openPage() throws Exception {
        options = OptionsDriver.openAt(env, "ui.advanced.performance.page.title", AdvancedPerformancePage.class);
        return options.page(AdvancedPerformancePage.class);
    }

    /**
     * Walks the tree recursively, in getComponents order, so list index 0 is the first spinner
     * laid out. Call it on the EDT.
     */
    private static List<JSpinner> spinners(Container root) {
        List<JSpinner> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JSpinner) {
                found.add((JSpinner) c);
            } else if (c instanceof Container) {
                found.addAll(spinners((Container) c));
            }
        }
        return found;
    }
}
