package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.service.ServiceSettingsTransferModel;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.jalvelio.util.os.OperatingSystem;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Performance page: the backup service's heap (service settings), this program's heap and, on Windows, VSS. */
class AdvancedPerformancePageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        env.close();
    }

    @Test
    void theHeapSizesLoadAndSaveAndVssShowsOnlyOnWindows() throws Exception {
        Files.writeString(env.stateDir().resolve("service.json"), "{\"username\":\"svc\",\"memory\":2048}");

        AdvancedPerformancePage page = openPage();
        List<JSpinner> spinners = onEdt(() -> spinners(page));
        assertEquals(2048, (int) onEdt(() -> spinners.get(0).getValue()));
        assertEquals(512, (int) onEdt(() -> spinners.get(1).getValue()));
        assertEquals(OperatingSystem.isWindows(), onEdt(() -> find(page, JCheckBox.class,
                b -> "backup.enable.vss".equals(b.getName()) && b.isShowing()).isPresent()));

        onEdt(() -> {
            spinners.get(0).setValue(1024);
            spinners.get(1).setValue(768);
            return null;
        });
        click(strRes.getString("ui.ok"));
        await("the dialog closes", () -> showingWindow(w -> w instanceof OptionsDialog).isEmpty());

        ServiceSettingsTransferModel service = new ObjectMapper()
                .readValue(env.stateDir().resolve("service.json").toFile(), ServiceSettingsTransferModel.class);
        assertEquals(1024, service.getMemory());
        assertEquals("svc", service.getUsername());
        assertEquals("768", env.agent.getSettings().get("application.memory"));
    }

    /** The agent reports an Exchange store running (a process by that name): its check shows, loads and saves. */
    @Test
    void theExchangeCheckShowsWhileExchangeRunsAndIsSaved() throws Exception {
        Path sleep = Path.of("/bin/sleep");
        assumeTrue(Files.isExecutable(sleep), "needs /bin/sleep to pose as the Exchange store");
        Path store = Files.copy(sleep, dir.resolve("msexchangeis"));
        Process exchange = new ProcessBuilder(store.toString(), "120").start();
        try {
            env.agent.getSettings().set("exchange.mailbox.database.check.enabled", "true");
            AdvancedPerformancePage page = openPage();
            JCheckBox check = onEdt(() -> find(page, JCheckBox.class,
                    b -> "exchange.mailbox.database.check.enabled".equals(b.getName()) && b.isShowing()).get());
            assertTrue(onEdt(check::isSelected));

            onEdt(() -> {
                check.doClick();
                return null;
            });
            click(strRes.getString("ui.ok"));
            await("the dialog closes", () -> showingWindow(w -> w instanceof OptionsDialog).isEmpty());
            assertEquals("false", env.agent.getSettings().get("exchange.mailbox.database.check.enabled"));
        } finally {
            exchange.destroyForcibly().waitFor();
        }
    }

    private AdvancedPerformancePage openPage() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
        String title = strRes.getString("ui.advanced.performance.page.title");
        await("the options dialog", () -> showingWindow(w -> w instanceof OptionsDialog).isPresent());
        onEdt(() -> {
            JTree tree = find(showingWindow(w -> w instanceof OptionsDialog).get(), JTree.class, t -> true).get();
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
            return null;
        });
        await("the page", () -> showingWindow(w -> w instanceof OptionsDialog)
                .flatMap(w -> find(w, AdvancedPerformancePage.class, Component::isShowing)).isPresent());
        return onEdt(() -> find(showingWindow(w -> w instanceof OptionsDialog).get(), AdvancedPerformancePage.class,
                Component::isShowing).get());
    }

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
