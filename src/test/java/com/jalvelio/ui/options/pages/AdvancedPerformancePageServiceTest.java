/*
 * Checks that AdvancedPerformancePageService counts a feature as selected only when features.json
 * in the agent's state folder selects something in it. A TestAgent is started in a fresh temporary
 * folder before each test and closed after it. The one test rewrites features.json several times
 * and reads the same service bean after each write, so every call to getFeatureSelection must
 * reflect the file as it is at that moment. The selection helper joins the four flags into one
 * string, so each step is a single assertEquals that shows all flags when one fails.
 */
package com.jalvelio.ui.options.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.testing.TestAgent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the Performance page learns from the features the agent reports (features.json in its state folder): each
 * feature counts only when something is selected in it (on Windows this drives the VSS warning).
 */
class AdvancedPerformancePageServiceTest {

    @TempDir
    Path dir;

    private TestAgent env;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
    }

    @AfterEach
    void stop() {
        env.close();
    }

    @Test
    void onlyFeaturesWithASelectionCount() throws Exception {
        AdvancedPerformancePageService service = env.bean(AdvancedPerformancePageService.class);
        // With no file written yet, all four flags read false.
        assertEquals("vss=false fsr=false exchange=false sql=false", selection(service), "no features.json");

        // Empty selection lists and an fsr model with enabled false all count as nothing selected.
        features("{\"vssModel\":{\"selectedComponents\":[]},\"fsrModel\":{\"enabled\":false},"
                + "\"exchangeModel\":{\"selectedDatabases\":[]},\"sqlModel\":{\"selectedDatabases\":[]}}");
        assertEquals("vss=false fsr=false exchange=false sql=false", selection(service), "nothing selected");

        // The doubled escapes leave one backslash in each JSON value. A single entry in the vss
        // list and one in the sql list is enough to turn both flags on.
        features("{\"vssModel\":{\"selectedComponents\":[\"Microsoft Hyper-V VSS Writer\\\\VM1\"]},"
                + "\"fsrModel\":{\"enabled\":false},\"exchangeModel\":{\"selectedDatabases\":[]},"
                + "\"sqlModel\":{\"selectedDatabases\":[\"SQLEXPRESS\\\\sales\"]}}");
        assertEquals("vss=true fsr=false exchange=false sql=true", selection(service));

        // Models left out of the file count as unselected, so vss and sql fall back to false here
        // while fsr and exchange turn on.
        features("{\"fsrModel\":{\"enabled\":true},\"exchangeModel\":{\"selectedDatabases\":[\"Mailbox DB 01\"]}}");
        assertEquals("vss=false fsr=true exchange=true sql=false", selection(service));
    }

    /**
     * Overwrites the whole file, so nothing from an earlier step carries over to the next read.
     */
    private void features(String json) throws Exception {
        Files.writeString(env.stateDir().resolve("features.json"), json);
    }

    /**
     * Fixed order vss, fsr, exchange, sql, matching the expected strings above.
     */
    private static String selection(AdvancedPerformancePageService service) {
        AdvancedPerformancePageService.FeatureSelection s = service.getFeatureSelection();
        return "vss=" + s.isGenericVssSelection() + " fsr=" + s.isFsrSelection() + " exchange=" + s.isExchangeSelection()
                + " sql=" + s.isSqlSelection();
    }
}
