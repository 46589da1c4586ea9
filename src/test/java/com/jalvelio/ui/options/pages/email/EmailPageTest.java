/*
 * Drives the Email Notifications page of the Options dialog against a test agent started in a
 * fresh temporary folder for each test, then checks what the agent wrote to its state folder. Each
 * test opens the dialog with open(). It finds widgets by their translated label or button text
 * through the lookup helpers and edits them on the event dispatch thread. It then presses OK or
 * the test button. Sent test messages are read back as files in the outbox folder, and saved
 * settings are read by parsing email.json. The lookup helpers work on the dialog that the latest
 * open() call set in options.
 */
package com.jalvelio.ui.options.pages.email;

import static com.jalvelio.testing.OptionsDriver.clickIn;
import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.email.EmailNotificationModel;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Email Notifications page of the Options dialog against the stand-in agent. */
class EmailPageTest {

    /**
     * String resource key of the local copy update check box; button() finds the box by the
     * translated text of this key.
     */
    private static final String ROLLUP = "email.sending.option.check.rollups";
    /**
     * Key of the test button's text, used both to click it by text in the dialog and to find it
     * with button().
     */
    private static final String TEST = "email.settings.test";

    /**
     * JUnit gives each test its own folder, so agent state such as email.json or the outbox never
     * carries over between tests.
     */
    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    /**
     * Replaced by every open() call, so after a reopen the helpers act on the new dialog.
     */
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

    /**
     * Fills the page, sends a test message, saves with OK, then reopens to check what comes back
     * and that an untouched password survives a second save.
     */
    @Test
    void settingsAreTestedThroughTheAgentAndSaved() throws Exception {
        open();
        edt(() -> {
            // Two comma-separated recipients; the same string must appear in the To header of the
            // sent message and in the saved model.
            fillMessageSettings("alice@example.com, bob@example.com");
            field("email.settings.port").setText("2525");
            // Requiring authentication makes the user name reach the agent, which later shows it
            // as the X-Smtp-User header.
            button("email.settings.require.auth").doClick();
            field("email.settings.user.label").setText("mailer");
            field("email.settings.password.label").setText("pw");
        });
        // The test goes through the agent, so the passed label is awaited rather than checked
        // right after the click.
        clickIn(options.dialog, strRes.getString(TEST));
        await("the test passes", () -> shownLabel("email.settings.test.passed.label"));
        // Exactly one file is expected: the test message, which carries the recipients, server
        // with port, and user as headers.
        List<Path> sent = outbox();
        assertEquals(1, sent.size());
        String message = Files.readString(sent.get(0));
        assertTrue(message.contains("To: alice@example.com, bob@example.com")
                && message.contains("X-Smtp-Server: localhost:2525") && message.contains("X-Smtp-User: mailer"), message);

        // okAndWaitClosed returns only once the dialog is closed, so saved() then reads the file
        // the OK wrote.
        options.okAndWaitClosed();
        EmailNotificationModel saved = saved();
        assertEquals("alice@example.com, bob@example.com", saved.getTo());
        assertEquals(2525, saved.getPort());
        // BACKUP is enabled because fillMessageSettings ticked the backups box.
        assertTrue(saved.getNotifications().get(NotificationType.BACKUP).getEnabled());
        assertEquals("pw", saved.getAuthenticationModel().getCredentials().get().getPassword());

        // Reopening loads the page from the agent again, so the checks below show what was stored,
        // not what was typed.
        open();
        assertTrue(onEdt(() -> button("email.sending.option.check.backups").isSelected()));
        assertEquals("backup@example.com", onEdt(() -> field("email.settings.from").getText()));
        assertEquals("", onEdt(() -> field("email.settings.password.label").getText()), "the password stays hidden");
        // Only the sender changes; the password field is left empty, as the reopened page shows
        // it.
        edt(() -> field("email.settings.from").setText("agent@example.com"));
        options.okAndWaitClosed();
        assertEquals("agent@example.com", saved().getFrom());
        // An empty password field on save keeps the stored password instead of clearing it.
        assertEquals("pw", saved().getAuthenticationModel().getCredentials().get().getPassword());
    }

    /** With a notification chosen, OK names every bad address, then a bad port; with none, nothing is checked. */
    @Test
    void okRefusesBadAddressesAndPortWhileANotificationIsChosen() throws Exception {
        open();
        edt(() -> {
            // The bad entry must come out as "not an address" on its own, since the expected
            // reason names exactly that text.
            fillMessageSettings("alice@example.com; not an address");
            field("email.settings.from").setText("");
            // Port 0 is invalid, yet this first OK reports only the address and sender problems;
            // the port is judged once those pass.
            field("email.settings.port").setText("0");
        });
        options.ok();
        String reasons = options.answer();
        // The expected reason is the format with the bad address filled in; only its text from the
        // second character on is matched.
        String badAddress = String.format(strRes.getString("email.validation.address.invalid"), "not an address");
        assertTrue(reasons.contains(badAddress.substring(1))
                && reasons.contains(strRes.getString("email.validation.sender.required")), reasons);
        assertFalse(reasons.contains(strRes.getString("email.validation.port.invalid")), reasons);

        edt(() -> {
            field("email.settings.to").setText("alice@example.com");
            field("email.settings.from").setText("backup@example.com");
        });
        options.ok();
        // With the addresses fixed, port 0 is now reported.
        assertTrue(options.answer().contains(strRes.getString("email.validation.port.invalid")));
        // An empty port gives the "required" reason instead of the "invalid" one.
        edt(() -> field("email.settings.port").setText(""));
        options.ok();
        assertTrue(options.answer().contains(strRes.getString("email.validation.port.required")));
        // None of the refused OKs wrote email.json.
        assertFalse(Files.exists(env.stateDir().resolve("email.json")));

        // Unticking backups leaves no notification chosen, so OK passes with the port still empty
        // and saves BACKUP as disabled.
        edt(() -> button("email.sending.option.check.backups").doClick());
        options.okAndWaitClosed();
        assertFalse(saved().getNotifications().get(NotificationType.BACKUP).getEnabled());
    }

    /** What the page finds wrong is shown in a message; the agent's refusal shows as a failed test. */
    @Test
    void testReportsWhatStopsTheMessage() throws Exception {
        open();
        edt(() -> {
            fillMessageSettings("alice@example.com");
            // An empty server is caught by the page itself before anything is sent, and its reason
            // is shown in a message.
            field("email.settings.smtp").setText("");
        });
        clickIn(options.dialog, strRes.getString(TEST));
        assertTrue(options.answer().contains(strRes.getString("email.validation.smtp.required")));

        edt(() -> {
            field("email.settings.smtp").setText("localhost");
            // A user name without password passes the page, so the agent is asked and refuses.
            button("email.settings.require.auth").doClick();
            field("email.settings.user.label").setText("mailer");
        });
        clickIn(options.dialog, strRes.getString(TEST));
        // Waiting for the test button to be enabled again as well ensures the test has finished
        // before the outbox is checked.
        await("the test fails", () -> shownLabel("email.settings.test.failed.label") && button(TEST).isEnabled());
        // The refused test leaves the outbox empty or absent; outbox() returns an empty list in
        // both cases.
        assertEquals(List.of(), outbox());
    }

    /** A user name without password passes the page, the agent refuses it at commit: its reason is shown. */
    @Test
    void commitRefusedByTheAgentShowsItsReason() throws Exception {
        open();
        edt(() -> {
            fillMessageSettings("alice@example.com");
            button("email.settings.require.auth").doClick();
            field("email.settings.user.label").setText("mailer");
        });
        options.ok();
        // The agent's reason is shown wrapped in html tags.
        assertEquals("<html>Enter the password for the SMTP server.</html>", options.answer());
        // The dialog still closes once the message is answered, yet email.json was never written.
        options.awaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("email.json")));
    }

    /** Local copy updates can be chosen only while the local copy is on, as the profile may decide over the user's. */
    @Test
    void localCopyNotificationFollowsTheProfiledLocalCopy() throws Exception {
        Path state = env.stateDir();
        // Local copy is on in the user's own settings, and email.json has the ROLLUP notification
        // on.
        Files.writeString(state.resolve("localcopy.json"), "{\"enabled\":true,\"path\":\"/\",\"copiesToKeep\":1}");
        Files.writeString(state.resolve("email.json"), "{\"to\":\"a@example.com\",\"from\":\"b@example.com\","
                + "\"server\":\"localhost\",\"port\":25,\"notifications\":{\"ROLLUP\":{\"enabled\":true}}}");
        open();
        assertTrue(onEdt(() -> button(ROLLUP).isEnabled() && button(ROLLUP).isSelected()));
        // Disposing instead of pressing OK saves nothing, so each opening sees only the files
        // written here.
        edt(options.dialog::dispose);

        // The profile turns local copy off over the user's setting: the box is disabled and
        // unticked although email.json still has ROLLUP on.
        Files.writeString(state.resolve("profile.json"), "{\"localcopy.enabled\":\"false\"}");
        open();
        assertFalse(onEdt(() -> button(ROLLUP).isEnabled() || button(ROLLUP).isSelected()));
        edt(options.dialog::dispose);

        // The user's setting is now off but the profile turns local copy on, and the profile wins,
        // so the box is enabled again.
        Files.writeString(state.resolve("localcopy.json"), "{\"enabled\":false,\"path\":\"\",\"copiesToKeep\":1}");
        Files.writeString(state.resolve("profile.json"), "{\"localcopy.enabled\":\"true\"}");
        open();
        assertTrue(onEdt(() -> button(ROLLUP).isEnabled()));
    }

    private void open() throws Exception {
        // Opens the dialog at the page whose title has this key.
        options = OptionsDriver.openAt(env, "ui.email.page.title", EmailPage.class);
    }

    /** Backup notifications to the recipients, from backup@example.com through localhost (on the EDT). */
    private void fillMessageSettings(String to) {
        // doClick toggles the box, so this assumes backups start unticked, as in a fresh test.
        button("email.sending.option.check.backups").doClick();
        field("email.settings.to").setText(to);
        field("email.settings.from").setText("backup@example.com");
        field("email.settings.smtp").setText("localhost");
    }

    private EmailPage page() {
        // The first EmailPage in the dialog; get() throws if the page is not there.
        return find(options.dialog, EmailPage.class, p -> true).get();
    }

    private AbstractButton button(String key) {
        // Exact match on the translated text, so the key must be the button's own text; get()
        // throws when no button matches.
        return find(page(), AbstractButton.class, b -> strRes.getString(key).equals(b.getText())).get();
    }

    /** The text field that follows the label with the text of the key. */
    private JTextComponent field(String labelKey) {
        // Finds the label by its translated text; get() throws if no label matches.
        JLabel label = find(page(), JLabel.class, l -> strRes.getString(labelKey).equals(l.getText())).get();
        List<Component> siblings = Arrays.asList(label.getParent().getComponents());
        // The field must be the component right after its label in the parent's order; a label
        // placed last throws here, and a non-text neighbour fails the cast.
        return (JTextComponent) siblings.get(siblings.indexOf(label) + 1);
    }

    private boolean shownLabel(String key) {
        // Only showing labels count, so a result label that exists but is hidden is ignored;
        // returns false instead of throwing, so await can poll it.
        return find(page(), JLabel.class, l -> l.isShowing() && strRes.getString(key).equals(l.getText())).isPresent();
    }

    private List<Path> outbox() throws Exception {
        Path outbox = env.stateDir().resolve("outbox");
        // A missing outbox folder counts as empty; try-with-resources closes the directory stream
        // Files.list opens.
        try (Stream<Path> files = Files.isDirectory(outbox) ? Files.list(outbox) : Stream.empty()) {
            return files.collect(Collectors.toList());
        }
    }

    private EmailNotificationModel saved() throws Exception {
        // Parsed with the agent's ObjectMapper; throws if email.json does not exist.
        return env.bean(ObjectMapper.class).readValue(env.stateDir().resolve("email.json").toFile(),
                EmailNotificationModel.class);
    }
}
