package com.jalvelio.ui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.stubs.agent.AgentStub;
import com.jalvelio.ui.app.UiAppLocations;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

class UiSettingsTransactionTest {

    private static final String DAYS = UserSetting.LOG_DELETEOLD_DAYS.getKey();
    private static final String DEBUG = UserSetting.JALVELIO_LOG_DEBUG.getKey();
    private static final String PROFILED = UserSetting.BACKUP_MAX_RETRY.getKey();

    @TempDir
    Path dir;

    private AgentStub agent;
    private RestEndPoint restEndPoint;

    @BeforeEach
    void startAgent() throws Exception {
        Path state = Files.createDirectories(dir.resolve("agent"));
        Files.writeString(state.resolve("profile.json"), "{\"" + PROFILED + "\": \"5\"}");
        agent = AgentStub.start(state.toFile(), 0);
        URI uri = URI.create(agent.getBaseUri());
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/webserver.json"), "{\"address\":\"" + uri.getHost() + "\",\"port\":"
                + uri.getPort() + ",\"protocol\":\"" + uri.getScheme() + "\"}");
        Path setup = Files.writeString(dir.resolve("setup.properties"), "config.dir=config\nshared.program.data.dir=data\n",
                StandardCharsets.UTF_8);
        restEndPoint = new RestEndPoint(new UiAppLocations(setup.toFile()));
    }

    @AfterEach
    void stopAgent() {
        agent.stop();
    }

    private ConnectedUiSettings connect() {
        ObjectMapper mapper = new ObjectMapperFactory().createMapper();
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().replaceAll(converter -> converter instanceof MappingJackson2HttpMessageConverter
                ? new MappingJackson2HttpMessageConverter(mapper) : converter);
        return new RestUiSettings(restEndPoint, restTemplate, mapper);
    }

    @Test
    void pendingEditsAreSeenByTheTransactionOnlyUntilCommit() {
        ConnectedUiSettings settings = connect();
        assertEquals(30, settings.getInteger(DAYS));
        assertFalse(settings.getBoolean(DEBUG));
        UiSettingsTransaction transaction = settings.beginTransaction();

        transaction.setInteger(DAYS, 45);
        transaction.setBoolean(DEBUG, true);

        assertEquals(45, transaction.getInteger(DAYS));
        assertTrue(transaction.getBoolean(DEBUG));
        assertEquals(30, settings.getInteger(DAYS));
        assertEquals(30, settings.beginTransaction().getInteger(DAYS));
        assertEquals("30", agent.getSettings().get(DAYS));

        transaction.commit();

        assertEquals(45, connect().getInteger(DAYS));
        assertTrue(connect().getBoolean(DEBUG));
        assertEquals(45, settings.getInteger(DAYS));
        assertEquals(45, transaction.getInteger(DAYS));
    }

    @Test
    void refusedCommitThrowsTheAgentsMessageAndAppliesNothing() {
        UiSettingsTransaction transaction = connect().beginTransaction();
        assertTrue(transaction.isProfiled(PROFILED));
        assertFalse(transaction.isProfiled(DAYS));
        transaction.setInteger(DAYS, 45);
        transaction.setInteger(PROFILED, 7);

        CouldNotSaveOptionsException refused = assertThrows(CouldNotSaveOptionsException.class, transaction::commit);

        assertTrue(refused.getMessage().contains(PROFILED), refused.getMessage());
        assertEquals(30, connect().getInteger(DAYS));
        assertEquals(5, connect().getInteger(PROFILED));

        transaction.setInteger(PROFILED, 5); // unchanged profiled values are not sent
        transaction.commit();
        assertEquals(45, connect().getInteger(DAYS));
    }

    @Test
    void invalidValueIsRefused() {
        UiSettingsTransaction transaction = connect().beginTransaction();
        transaction.setInteger(DAYS, 0);

        CouldNotSaveOptionsException refused = assertThrows(CouldNotSaveOptionsException.class, transaction::commit);

        assertTrue(refused.getMessage().contains(DAYS), refused.getMessage());
        assertEquals(30, connect().getInteger(DAYS));
    }

    @Test
    void reloadDropsEditsAndRereadsTheAgent() {
        ConnectedUiSettings settings = connect();
        UiSettingsTransaction transaction = settings.beginTransaction();
        transaction.setInteger(DAYS, 45);
        assertEquals(30, settings.getInteger(DAYS));
        agent.getSettings().set(DAYS, "60");

        transaction.reload();

        assertEquals(60, transaction.getInteger(DAYS));
        transaction.commit();
        assertEquals("60", agent.getSettings().get(DAYS));
    }

    @Test
    void connectedSettingsWriteThrough() {
        ConnectedUiSettings settings = connect();
        settings.setInteger(DAYS, 90);
        assertEquals(90, settings.getInteger(DAYS));
        assertEquals("90", agent.getSettings().get(DAYS));
        assertThrows(RuntimeException.class, () -> settings.setInteger(PROFILED, 7));
    }
}
