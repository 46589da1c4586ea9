/*
 * Tests the Windows image backup page against the agent's volume list, which is read once through
 * REST at setup as the expected data. The page fills its drive combo from the agent while the
 * dialog is open, so the tests wait for items or result text before asserting. The chosen target
 * and the all-critical flag are read back from the agent's settings after OK. One test blocks the
 * volume request to check that OK pressed before the list arrives neither throws nor changes the
 * stored target.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.wib.WindowsImageBackupResult;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The Windows image backup page: the volumes the agent finds, all critical volumes and the target drive. */
class WindowsImageBackupPageTest {

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private OptionsDriver options;
    private WindowsImageBackupResult wib;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
        // This fetch runs before any test installs its interceptor, so it reaches the agent.
        wib = env.bean(RestTemplate.class).getForObject(env.bean(RestEndPoint.class).getBaseUri() + "/wib",
                WindowsImageBackupResult.class);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void theAgentsVolumesAreListedAndTheChoiceSaved() throws Exception {
        WindowsImageBackupPage page = openPage();
        JComboBox<?> drives = onEdt(() -> find(page, JComboBox.class, c -> true).get());
        // The combo fills only once the agent's volumes arrive, so the test waits for its first
        // item.
        await("the volumes", () -> drives.getItemCount() > 0);
        assertEquals(wib.getDriveLetters(), onEdt(() -> items(drives)));

        // The last listed drive is chosen as the target.
        String target = wib.getDriveLetters().get(wib.getDriveLetters().size() - 1);
        edt(() -> {
            allCritical(page).doClick();
            drives.setSelectedItem(target);
        });
        options.okAndWaitClosed();

        assertEquals("true", env.agent.getSettings().get("wib.all.critical"));
        assertEquals(target, env.agent.getSettings().get("wib.dump.target"));
    }

    /** A stored target the machine lacks is listed and flagged; a critical volume is refused as target; off clears. */
    @Test
    void theTargetIsCheckedWhileAllCriticalVolumesAreOn() throws Exception {
        env.agent.getSettings().set("wib.all.critical", "true");
        // This target is not among the agent's volumes.
        env.agent.getSettings().set("wib.dump.target", "/mnt/missing");
        String missing = strRes.getString("dump.target.drive.does.not.exist");
        String critical = strRes.getString("wib.dump.to.system.drive.not.allowed.with.all.critical");

        WindowsImageBackupPage page = openPage();
        JComboBox<?> drives = onEdt(() -> find(page, JComboBox.class, c -> true).get());
        JEditorPane result = onEdt(() -> find(page, JEditorPane.class, c -> true).get());
        await("the missing target flagged", () -> shown(result).contains(missing));
        assertTrue(onEdt(() -> allCritical(page).isSelected() && drives.isEnabled()));
        assertEquals("/mnt/missing", onEdt(drives::getSelectedItem));
        List<String> listed = new ArrayList<>(wib.getDriveLetters());
        listed.add("/mnt/missing");
        listed.sort(null);
        // The missing target is added to the agent's drives and the whole list is kept sorted.
        assertEquals(listed, onEdt(() -> items(drives)));

        // While all critical volumes are included, a critical volume is refused as the target, and
        // the missing-target warning goes away.
        edt(() -> drives.setSelectedItem(wib.getCriticalDriveLetters().get(0)));
        await("the critical target flagged", () -> shown(result).contains(critical) && !shown(result).contains(missing));

        // Turning all critical off removes the refusal and disables the combo.
        edt(() -> allCritical(page).doClick());
        await("no checks", () -> !shown(result).contains(critical));
        assertFalse(onEdt(drives::isEnabled));
    }

    /** OK before the agent's volumes are known (here they are never read) keeps the stored target. */
    @Test
    void okBeforeTheVolumesAreKnownKeepsTheStoredTarget() throws Exception {
        env.agent.getSettings().set("wib.dump.target", "/mnt/stored");
        CountDownLatch closed = new CountDownLatch(1);
        // Every request to /wib blocks until the test releases it or 20 seconds pass, then fails,
        // so the page never learns the volumes. Other requests go through.
        env.bean(RestTemplate.class).setInterceptors(List.of((request, body, execution) -> {
            if (request.getURI().getPath().equals("/wib")) {
                Uninterruptibles.awaitUninterruptibly(closed, 20, TimeUnit.SECONDS);
                throw new IOException("no volumes");
            }
            return execution.execute(request, body);
        }));
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception left uncaught on any thread while the dialog runs is collected here, and
        // the list must end up empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            openPage();
            options.okAndWaitClosed();
        } finally {
            // Releases the blocked request and restores the previous handler even if the dialog
            // failed to close.
            closed.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), failures);
        assertEquals("/mnt/stored", env.agent.getSettings().get("wib.dump.target"));
    }

    private JCheckBox allCritical(WindowsImageBackupPage page) {
        return find(page, JCheckBox.class, b -> strRes.getString("all.critical").equals(b.getText())).get();
    }

    /** The text the pane shows (its HTML source wraps long lines). */
    private static String shown(JEditorPane pane) throws Exception {
        // Reads the document's plain text, so a message split across wrapped lines in the HTML
        // source still matches contains.
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    private static List<String> items(JComboBox<?> combo) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            // String.valueOf turns each item into text, giving the word null for a null item.
            items.add(String.valueOf(combo.getItemAt(i)));
        }
        return items;
    }

    private WindowsImageBackupPage openPage() throws Exception {
        options = OptionsDriver.openAt(env, "wib.page.title", WindowsImageBackupPage.class);
        // Returns the page after the driver has it, so callers can search it for controls.
        return options.page(WindowsImageBackupPage.class);
    }
}
