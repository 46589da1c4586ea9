/*
 * Drives the Connection page of the Options dialog through OptionsDriver and checks what reaches
 * the agent: the settings, proxy.json and settings.json. Spinners are found by walking the page.
 * Check boxes and text fields are found by their component names. openPage waits until the page
 * has loaded before anything is edited. The tests cover a full save, every proxy validation
 * refusal, password handling on a later save, and a setting fixed by the profile.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.proxy.ProxyModel;
import com.jalvelio.stubs.agent.Settings;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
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
    private OptionsDriver options;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void retriesTimeoutAndProxyAreSavedToTheAgent() throws Exception {
        // The spinners come in component order: retries, retry delay, timeout. The two time values
        // are entered in seconds and expected back in milliseconds, so 20 becomes "20000" and 90
        // becomes "90000".
        AdvancedCommunicationsPage page = openPage();
        edt(() -> {
            List<JSpinner> spinners = spinners(page);
            spinners.get(0).setValue(5);
            spinners.get(1).setValue(20);
            spinners.get(2).setValue(90);
            // check clicks its box, which toggles it; each box here starts unticked.
            check("proxy.enabled");
            text("proxy.host").setText("proxy.example.net");
            text("proxy.port").setText("3128");
            check("proxy.authentication");
            text("proxy.username").setText("bob");
            text("proxy.password").setText("secret");
        });
        options.okAndWaitClosed();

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
        openPage();
        edt(() -> check("proxy.enabled"));
        // Each refusal is answered, and the next edit builds on the fields already filled: first
        // an empty host, then an invalid host.
        assertTrue(okAndAnswer().contains(strRes.getString("ui.proxy.validation.host.empty")));

        edit("proxy.host", "bad host!");
        assertTrue(okAndAnswer().contains(strRes.format("ui.proxy.validation.host.invalid", "bad host!")));

        edit("proxy.host", "10.0.0.8");
        // An empty port, 0 and 65536 are each refused; 65535 passes on to the user-name check.
        for (String port : new String[] {"", "0", "65536"}) {
            edit("proxy.port", port);
            assertTrue(okAndAnswer().contains(strRes.getString("ui.proxy.validation.port")), port);
        }

        edit("proxy.port", "65535");
        edt(() -> check("proxy.authentication"));
        // A user name of spaces counts as empty.
        edit("proxy.username", "  ");
        assertTrue(okAndAnswer().contains(strRes.getString("ui.proxy.validation.username.empty")));

        // Nothing has reached the agent, since proxy.json was never written, and the dialog is
        // still open.
        assertFalse(Files.exists(env.stateDir().resolve("proxy.json")));
        assertTrue(onEdt(options.dialog::isShowing));

        // a proxy switched off is not checked
        edt(() -> check("proxy.enabled"));
        options.okAndWaitClosed();
        assertFalse(proxyJson().isEnabled());
        assertEquals("10.0.0.8", proxyJson().getHost());
    }

    @Test
    void aStoredPasswordIsKeptOnResaveAndDroppedWithAuthentication() throws Exception {
        // Only the port is changed, so the stored user name and password must survive the save.
        // Unticking authentication later must drop both.
        Files.writeString(env.stateDir().resolve("proxy.json"), "{\"enabled\":true,\"host\":\"p.example.net\","
                + "\"port\":8080,\"username\":\"bob\",\"password\":\"secret\"}");

        openPage();
        edit("proxy.port", "8081");
        options.okAndWaitClosed();
        assertEquals(8081, proxyJson().getPort());
        assertEquals("bob", proxyJson().getUsername());
        assertEquals("secret", proxyJson().getPassword());

        openPage();
        edt(() -> check("proxy.authentication"));
        options.okAndWaitClosed();
        assertNull(proxyJson().getUsername());
        assertNull(proxyJson().getPassword());
    }

    /** A profiled setting is shown disabled with its imposed value; saving the others is not refused for it. */
    @Test
    void profiledValuesAreDisabledAndLeftOutOfTheSave() throws Exception {
        // The profile fixes the timeout at 30000 ms. The page shows it as 30 and disabled, and it
        // is left out of settings.json on save.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"connection.timeout\":\"30000\"}");

        AdvancedCommunicationsPage page = openPage();
        List<JSpinner> spinners = onEdt(() -> spinners(page));
        assertEquals(30, (int) onEdt(() -> spinners.get(2).getValue()));
        assertFalse(onEdt(() -> spinners.get(2).isEnabled()));
        assertTrue(onEdt(() -> spinners.get(0).isEnabled() && spinners.get(1).isEnabled()));

        edt(() -> spinners.get(0).setValue(7));
        options.okAndWaitClosed();
        assertEquals("7", env.agent.getSettings().get("backup.max.retry"));
        assertFalse(Files.readString(env.stateDir().resolve("settings.json")).contains("connection.timeout"));
    }

    /* the dialog as a user drives it */

    /** Opens the dialog at the page and waits until the page has loaded its values. */
    private AdvancedCommunicationsPage openPage() throws Exception {
        options = OptionsDriver.openAt(env, "ui.connection.page.title", AdvancedCommunicationsPage.class);
        AdvancedCommunicationsPage page = options.page(AdvancedCommunicationsPage.class);
        // The page counts as loaded once the first spinner no longer reads 0.
        await("the page loaded", () -> !spinners(page).get(0).getValue().equals(0));
        return page;
    }

    /** Presses OK, answers the message it brings with OK; returns the message. */
    private String okAndAnswer() throws Exception {
        options.ok();
        return options.answer();
    }

    /**
     * Searches depth first in each container's child order, so the list follows the page's layout
     * order.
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

    private void check(String name) {
        // doClick toggles the box, so calling this twice restores its state.
        options.named(JCheckBox.class, name).doClick();
    }

    private JTextComponent text(String name) {
        return options.named(JTextComponent.class, name);
    }

    private void edit(String name, String value) throws Exception {
        edt(() -> text(name).setText(value));
    }

    /**
     * Reads proxy.json fresh on each call, so every assertion sees the file as saved last.
     */
    private ProxyModel proxyJson() throws Exception {
        return new ObjectMapper().readValue(env.stateDir().resolve("proxy.json").toFile(), ProxyModel.class);
    }
}
