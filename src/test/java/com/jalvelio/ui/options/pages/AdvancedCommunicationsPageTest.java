package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.proxy.ProxyModel;
import com.jalvelio.stubs.agent.Settings;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Connection page of the Options dialog: retries and timeouts (user settings) and the proxy server. */
class AdvancedCommunicationsPageTest {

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
    void retriesTimeoutAndProxyAreSavedToTheAgent() throws Exception {
        AdvancedCommunicationsPage page = openPage();
        onEdt(() -> {
            List<JSpinner> spinners = spinners(page);
            spinners.get(0).setValue(5);
            spinners.get(1).setValue(20);
            spinners.get(2).setValue(90);
            check(page, "proxy.enabled");
            text(page, "proxy.host").setText("proxy.example.net");
            text(page, "proxy.port").setText("3128");
            check(page, "proxy.authentication");
            text(page, "proxy.username").setText("bob");
            text(page, "proxy.password").setText("secret");
            return null;
        });
        okAndWaitClosed();

        Settings settings = env.agent.getSettings();
        assertEquals("5", settings.get("backup.max.retry"));
        assertEquals("20000", settings.get("connection.retries.delay"));
        assertEquals("90000", settings.get("connection.timeout"));
        ProxyModel proxy = proxyJson();
        assertTrue(proxy.isEnabled());
        assertEquals("proxy.example.net", proxy.getHost());
        assertEquals(3128, proxy.getPort());
        assertEquals("bob", proxy.getUsername());
        assertEquals("secret", proxy.getPassword());
    }

    /** UiProxyModelValidator's branches as the page shows them: nothing reaches the agent, the dialog stays open. */
    @Test
    void anEnabledProxyNeedsAHostAValidPortAndAUserNameWhenAuthenticating() throws Exception {
        AdvancedCommunicationsPage page = openPage();
        onEdt(() -> check(page, "proxy.enabled"));
        assertTrue(okAndAnswerMessage().contains(strRes.getString("ui.proxy.validation.host.empty")));

        edit(page, "proxy.host", "bad host!");
        assertTrue(okAndAnswerMessage().contains(strRes.format("ui.proxy.validation.host.invalid", "bad host!")));

        edit(page, "proxy.host", "10.0.0.8");
        for (String port : new String[] {"", "0", "65536"}) {
            edit(page, "proxy.port", port);
            assertTrue(okAndAnswerMessage().contains(strRes.getString("ui.proxy.validation.port")), port);
        }

        edit(page, "proxy.port", "65535");
        onEdt(() -> check(page, "proxy.authentication"));
        edit(page, "proxy.username", "  ");
        assertTrue(okAndAnswerMessage().contains(strRes.getString("ui.proxy.validation.username.empty")));

        assertFalse(Files.exists(env.stateDir().resolve("proxy.json")));
        assertTrue(dialog().isPresent());

        // a proxy switched off is not checked
        onEdt(() -> check(page, "proxy.enabled"));
        okAndWaitClosed();
        assertFalse(proxyJson().isEnabled());
        assertEquals("10.0.0.8", proxyJson().getHost());
    }

    @Test
    void aStoredPasswordIsKeptOnResaveAndDroppedWithAuthentication() throws Exception {
        Files.writeString(env.stateDir().resolve("proxy.json"), "{\"enabled\":true,\"host\":\"p.example.net\","
                + "\"port\":8080,\"username\":\"bob\",\"password\":\"secret\"}");

        AdvancedCommunicationsPage page = openPage();
        edit(page, "proxy.port", "8081");
        okAndWaitClosed();
        assertEquals(8081, proxyJson().getPort());
        assertEquals("bob", proxyJson().getUsername());
        assertEquals("secret", proxyJson().getPassword());

        AdvancedCommunicationsPage again = openPage();
        onEdt(() -> check(again, "proxy.authentication"));
        okAndWaitClosed();
        assertNull(proxyJson().getUsername());
        assertNull(proxyJson().getPassword());
    }

    /** A profiled setting is shown disabled with its imposed value; saving the others is not refused for it. */
    @Test
    void profiledValuesAreDisabledAndLeftOutOfTheSave() throws Exception {
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"connection.timeout\":\"30000\"}");

        AdvancedCommunicationsPage page = openPage();
        List<JSpinner> spinners = onEdt(() -> spinners(page));
        assertEquals(30, (int) onEdt(() -> spinners.get(2).getValue()));
        assertFalse(onEdt(() -> spinners.get(2).isEnabled()));
        assertTrue(onEdt(() -> spinners.get(0).isEnabled() && spinners.get(1).isEnabled()));

        onEdt(() -> {
            spinners.get(0).setValue(7);
            return null;
        });
        okAndWaitClosed();
        assertEquals("7", env.agent.getSettings().get("backup.max.retry"));
        assertFalse(Files.readString(env.stateDir().resolve("settings.json")).contains("connection.timeout"));
    }

    /* the dialog as a user drives it */

    private AdvancedCommunicationsPage openPage() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
        String title = strRes.getString("ui.connection.page.title");
        await("the page loaded", () -> dialog().flatMap(d -> find(d, JTree.class, t -> true)).map(tree -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
            return page().map(p -> !spinners(p).get(0).getValue().equals(0)).orElse(false);
        }).orElse(false));
        return onEdt(() -> page().get());
    }

    private static Optional<Window> dialog() {
        return showingWindow(w -> w instanceof OptionsDialog);
    }

    private static Optional<AdvancedCommunicationsPage> page() {
        return dialog().flatMap(d -> find(d, AdvancedCommunicationsPage.class, Component::isShowing));
    }

    private void okAndWaitClosed() throws Exception {
        click(strRes.getString("ui.ok"));
        await("the dialog closes", () -> dialog().isEmpty());
    }

    /** Presses OK, waits for the message it brings and closes it with its OK button; returns the message. */
    private String okAndAnswerMessage() throws Exception {
        click(strRes.getString("ui.ok"));
        await("a message", () -> showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent()).isPresent());
        String message = onEdt(() -> {
            Window w = showingWindow(m -> find(m, JOptionPane.class, p -> true).isPresent()).get();
            find(w, AbstractButton.class, b -> strRes.getString("ui.ok").equals(b.getText())).get().doClick();
            return String.valueOf(find(w, JOptionPane.class, p -> true).get().getMessage());
        });
        await("the message closes", () -> showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent()).isEmpty());
        return message;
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

    private static Void check(Container page, String name) {
        find(page, JCheckBox.class, b -> name.equals(b.getName())).get().doClick();
        return null;
    }

    private static JTextComponent text(Container page, String name) {
        return find(page, JTextComponent.class, t -> name.equals(t.getName())).get();
    }

    private static void edit(Container page, String name, String value) throws Exception {
        onEdt(() -> {
            text(page, name).setText(value);
            return null;
        });
    }

    private ProxyModel proxyJson() throws Exception {
        return new ObjectMapper().readValue(env.stateDir().resolve("proxy.json").toFile(), ProxyModel.class);
    }
}
