/*
 * Checks the REST settings client against a test agent: reads, pending edits in a transaction,
 * commit, reload and direct writes. Each test starts the agent and writes profile.json fixing the
 * BACKUP_MAX_RETRY setting at 5, so any change to it is refused. connect() makes a new
 * RestUiSettings on each call, so reads through a fresh one show only what the agent holds.
 */
package com.jalvelio.ui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.stubs.agent.AgentStub;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

class UiSettingsTransactionTest {

    private static final String DAYS = UserSetting.LOG_DELETEOLD_DAYS.getKey();
    private static final String DEBUG = UserSetting.JALVELIO_LOG_DEBUG.getKey();
    /**
     * The setting the profile imposes in every test.
     */
    private static final String PROFILED = UserSetting.BACKUP_MAX_RETRY.getKey();

    @TempDir
    Path dir;

    private TestAgent env;
    private AgentStub agent;

    @BeforeEach
    void startAgent() throws Exception {
        env = TestAgent.start(dir);
        agent = env.agent;
        // Written after the agent starts; the first transaction already reports the key as
        // profiled.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"" + PROFILED + "\": \"5\"}");
    }

    @AfterEach
    void stopAgent() throws Exception {
        env.close();
    }

    /** A new connection to the agent, as the program's bean is made. */
    private ConnectedUiSettings connect() throws Exception {
        return new RestUiSettings(env.bean(RestEndPoint.class), env.bean(RestTemplate.class), env.bean(ObjectMapper.class));
    }

    @Test
    void pendingEditsAreSeenByTheTransactionOnlyUntilCommit() throws Exception {
        ConnectedUiSettings settings = connect();
        // 30 days and debug off are what the agent holds at the start.
        assertEquals(30, settings.getInteger(DAYS));
        assertFalse(settings.getBoolean(DEBUG));
        UiSettingsTransaction transaction = settings.beginTransaction();

        transaction.setInteger(DAYS, 45);
        transaction.setBoolean(DEBUG, true);

        assertEquals(45, transaction.getInteger(DAYS));
        assertTrue(transaction.getBoolean(DEBUG));
        // Pending edits stay inside the transaction: neither the settings object, a new
        // transaction nor the agent sees them.
        assertEquals(30, settings.getInteger(DAYS));
        assertEquals(30, settings.beginTransaction().getInteger(DAYS));
        assertEquals("30", agent.getSettings().get(DAYS));

        transaction.commit();

        assertEquals(45, connect().getInteger(DAYS));
        assertTrue(connect().getBoolean(DEBUG));
        // After commit the original settings object and the transaction both read the new value.
        assertEquals(45, settings.getInteger(DAYS));
        assertEquals(45, transaction.getInteger(DAYS));
    }

    @Test
    void refusedCommitThrowsTheAgentsMessageAndAppliesNothing() throws Exception {
        UiSettingsTransaction transaction = connect().beginTransaction();
        assertTrue(transaction.isProfiled(PROFILED));
        assertFalse(transaction.isProfiled(DAYS));
        transaction.setInteger(DAYS, 45);
        transaction.setInteger(PROFILED, 7);

        // The commit is all or nothing: DAYS stays at 30 as well as the profiled value at 5.
        CouldNotSaveOptionsException refused = assertThrows(CouldNotSaveOptionsException.class, transaction::commit);

        assertTrue(refused.getMessage().contains(PROFILED), refused.getMessage());
        assertEquals(30, connect().getInteger(DAYS));
        assertEquals(5, connect().getInteger(PROFILED));

        transaction.setInteger(PROFILED, 5); // unchanged profiled values are not sent
        transaction.commit();
        assertEquals(45, connect().getInteger(DAYS));
    }

    @Test
    void reloadDropsEditsAndRereadsTheAgent() throws Exception {
        ConnectedUiSettings settings = connect();
        UiSettingsTransaction transaction = settings.beginTransaction();
        transaction.setInteger(DAYS, 45);
        assertEquals(30, settings.getInteger(DAYS));
        agent.getSettings().set(DAYS, "60");

        // Reload drops the pending 45 and rereads the agent's 60, so the commit writes no stale
        // value back.
        transaction.reload();

        assertEquals(60, transaction.getInteger(DAYS));
        transaction.commit();
        assertEquals("60", agent.getSettings().get(DAYS));
    }

    @Test
    void connectedSettingsWriteThrough() throws Exception {
        ConnectedUiSettings settings = connect();
        settings.setInteger(DAYS, 90);
        assertEquals(90, settings.getInteger(DAYS));
        assertEquals("90", agent.getSettings().get(DAYS));
        // Writing a profiled setting directly is refused at once with a runtime exception.
        assertThrows(RuntimeException.class, () -> settings.setInteger(PROFILED, 7));
    }
}
