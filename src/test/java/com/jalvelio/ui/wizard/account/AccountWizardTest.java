/*
 * Before each test a fresh agent is started, and its server.json gets one group and one existing
 * account, "alice". A catch-all listener on the agent's EventBus collects every event posted. A
 * helper opens a wizard by firing its action bean on the EDT; the tests then fill named text
 * fields and press buttons by their labels. The first test checks that a mismatched key
 * confirmation is refused without starting a task, and that a matching one writes account.json and
 * posts SetupWizardCompletedEvent. The second checks that reconnecting with a wrong key leaves the
 * dialog open, with no account file and no event.
 */
package com.jalvelio.ui.wizard.account;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.stubs.agent.Account;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.wizard.setup.SetupWizardAction;
import com.jalvelio.ui.wizard.setup.SetupWizardCompletedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The setup and account wizards, opened through their actions, against the stand-in's account server. */
class AccountWizardTest {

    @TempDir
    Path dir;

    private TestAgent env;
    /**
     * Filled by the EventBus subscriber and read inside await lambdas, possibly on different
     * threads, so a copy-on-write list is used.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        // The group "sales" with its create key, and the account "alice" whose encryption key is
        // "key"; the reconnect test relies on this account.
        Files.writeString(env.stateDir().resolve("server.json"), "{\"groups\":{\"sales\":\"letmein\"},\"accounts\":"
                + "{\"alice\":{\"group\":\"sales\",\"password\":\"pw\",\"encryptionKey\":\"key\",\"accountLimit\":5}}}");
        // A subscriber method taking Object receives every event posted on the bus, not only
        // wizard completions.
        env.bean(EventBus.class).register(new Object() {
            @Subscribe
            public void completed(Object event) {
                events.add(event);
            }
        });
    }

    @AfterEach
    void stop() {
        env.close();
    }

    private void open(Class<? extends AbstractAction> action) throws Exception {
        AbstractAction bean = env.bean(action);
        // The action is queued on the EDT rather than called on the test thread; await then polls
        // until an AccountWizardDialog shows.
        SwingUtilities.invokeLater(() -> bean.actionPerformed(new ActionEvent(new JFrame(), 0, "")));
        await("the wizard", () -> showingWindow(w -> w instanceof AccountWizardDialog).isPresent());
    }

    /** The wizard's field or message with the name (call on the EDT). */
    private static JTextComponent field(String name) {
        // Searches the first showing AccountWizardDialog; get() throws NoSuchElementException when
        // there is no such dialog or no component with that name.
        return find(showingWindow(w -> w instanceof AccountWizardDialog).get(), JTextComponent.class,
                f -> name.equals(f.getName())).get();
    }

    private static void text(String name, String value) throws Exception {
        // onEdt takes a value-returning lambda, so the setter is wrapped and null is returned.
        onEdt(() -> {
            field(name).setText(value);
            return null;
        });
    }

    /**
     * Fills the server page with host:port, the group and its create key as stored in server.json,
     * then moves to the next page.
     */
    private static void server() throws Exception {
        text("wizard.server", "as.example.net:4401");
        text("wizard.group", "sales");
        text("wizard.createKey", "letmein");
        click("Next >");
    }

    /**
     * Sets both confirmations equal to their originals; a test may then break one on purpose.
     */
    private static void account(String name, String password, String key) throws Exception {
        text("wizard.account", name);
        text("wizard.password", password);
        text("wizard.passwordConfirm", password);
        text("wizard.key", key);
        text("wizard.keyConfirm", key);
    }

    @Test
    void setupWizardCreatesTheAccount() throws Exception {
        open(SetupWizardAction.class);
        server();
        account("bob", "secret", "bobs-key");
        // A key confirmation that differs from the key, so Finish must be refused.
        text("wizard.keyConfirm", "other");
        click("Finish");
        await("the refusal", () -> field("wizard.message").getText().contains("confirmation are not the same"));
        // A refused Finish starts no agent task.
        assertTrue(env.agent.getTasks().list().isEmpty());

        text("wizard.keyConfirm", "bobs-key");
        click("Finish");
        // Completion is seen through the EventBus; by then the dialog must be closed and
        // account.json written.
        await("the event", () -> events.stream().anyMatch(e -> e instanceof SetupWizardCompletedEvent));
        assertTrue(showingWindow(w -> w instanceof AccountWizardDialog).isEmpty());
        Account account = Account.load(env.stateDir().toFile());
        // The account fields are joined as name@group host:port password/key, so a single
        // assertion checks all six.
        assertEquals("bob@sales as.example.net:4401 secret/bobs-key", account.accountName + "@" + account.groupName
                + " " + account.accountServerName + ":" + account.accountServerPort + " " + account.password + "/"
                + account.encryptionKey);
        // A completed setup leaves server.settings.changeable set to "true" in the agent's
        // settings.
        assertEquals("true", env.agent.getSettings().get("server.settings.changeable"));
    }

    @Test
    void accountWizardRefusesAReconnectWithAWrongKeyAndStaysOpen() throws Exception {
        open(AccountWizardAction.class);
        server();
        // Switches from creating an account to reconnecting, where the entered key is compared
        // with alice's stored key.
        click("Reconnect to an existing account");
        account("alice", "pw", "wrong");
        click("Finish");
        // Presses OK on a dialog shown after Finish, then waits for the wizard's message field to
        // report error 15.
        click("OK");
        await("the error", () -> field("wizard.message").getText().contains("error 15"));
        assertTrue(showingWindow(w -> w instanceof AccountWizardDialog).isPresent());
        // A refused reconnect writes no account.json and posts no event.
        assertFalse(Files.exists(env.stateDir().resolve("account.json")));
        assertTrue(events.isEmpty());
    }
}
