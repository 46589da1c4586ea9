/*
 * Drives the global exclusions page of the Options dialog through a test agent that is set up
 * fresh in a temporary folder for each test and closed after it. One test seeds a profile and
 * checks that the profiled exclusions are shown as read-only labels. It then enters user
 * exclusions, presses OK and reads them back both through the agent's REST endpoint and by
 * reopening the dialog. The other test walks through the page's refusals in order, fixing each one
 * before provoking the next, and checks that nothing is stored until the last valid OK.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.exclusions.ExclusionsTransferModel;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The Global Exclusions page of the Options dialog against the stand-in agent. */
class ExclusionsPageTest {

    /**
     * Component name of the file-filter text area. It is used both to type filters and to read the
     * saved text back after a reopen.
     */
    private static final String FILES = "backup.exclusion.filters.spec";

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private OptionsDriver options;

    /**
     * Each test gets its own agent rooted in the JUnit temporary folder, so state files such as
     * profile.json and exclusions.json never carry over between tests.
     */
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
    void userExclusionsAreSavedBesideTheProfiledOnesShownReadOnly() throws Exception {
        // The profile must be written before the dialog opens. Its date is stored as
        // year-month-day, but the page shows day/month/year, so 2019-05-06 must appear as
        // 06/05/2019.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"exclusions.files\":\"*.tmp;*.bak\","
                + "\"exclusions.folders\":\"Cache\",\"exclusions.older.than\":\"2019-05-06\"}");
        open();
        // Only a showing component named profiling counts. If none is showing, the text is empty
        // and the assertion below fails with that text as its message.
        String shown = onEdt(() -> find(options.dialog, JComponent.class, c -> "profiling".equals(c.getName())).filter(
                Component::isShowing).map(ExclusionsPageTest::labels).orElse(""));
        assertTrue(shown.contains("*.tmp<br>*.bak<br>Cache") && shown.contains("06/05/2019"), shown);

        edt(() -> {
            options.named(AbstractButton.class, "cmpExclFilterChk").doClick();
            // Leading spaces and blank lines are typed on purpose: the saved list below must hold
            // just the two trimmed, non-empty entries.
            options.named(JTextComponent.class, FILES).setText("*.mp3\n  video*.*\n\n");
            options.named(AbstractButton.class, "cmpExclFoldersListChk").doClick();
            options.named(JTextComponent.class, "cmpExclFoldersList").setText("Music");
            options.named(AbstractButton.class, "cmpExclOlderThanChk").doClick();
            // The date is typed as day/month/year, so 01/02/2020 is the first of February,
            // expected back as local midnight of that day in the system zone.
            dateField().setText("01/02/2020");
        });
        options.okAndWaitClosed();

        UserExclusionsTransferModel saved = exclusions().getUserExclusions();
        assertEquals(List.of("*.mp3", "video*.*"), saved.getFileExclusions());
        assertEquals(List.of("Music"), saved.getFolderExclusions());
        assertTrue(saved.isFileExclusionsEnabled() && saved.isFolderExclusionsEnabled());
        assertTrue(saved.isFileExclusionsBeforeDateEnabled());
        assertEquals(LocalDate.of(2020, 2, 1).atStartOfDay(ZoneId.systemDefault()).toInstant(),
                saved.getExcludeFilesBeforeDate().orElseThrow());

        // Reopening shows what the agent stored: the filters joined by single newlines, without
        // the stray spaces or blank lines.
        open();
        assertEquals("*.mp3\nvideo*.*", onEdt(() -> options.named(JTextComponent.class, FILES).getText()));
        assertEquals("01/02/2020", onEdt(() -> dateField().getText()));
    }

    /** Each invalid entry is refused with its reason, on OK or on leaving the page, and nothing is saved. */
    @Test
    void invalidExclusionsAreRefusedWithTheirReason() throws Exception {
        open();
        // Turning file filtering on while the filter list is empty gives the first refusal.
        edt(() -> options.named(AbstractButton.class, "cmpExclFilterChk").doClick());
        options.ok();
        assertEquals($("G_F_P_Invalid_exclusions_content"), options.answer());

        // A filter that holds a folder path is refused as a file type specification.
        edt(() -> options.named(JTextComponent.class, FILES).setText("docs/report.doc"));
        options.ok();
        assertEquals($("G_F_P_Invalid_file_types_specification"), options.answer());

        edt(() -> {
            options.named(JTextComponent.class, FILES).setText("*.doc");
            options.named(AbstractButton.class, "cmpExclOlderThanChk").doClick();
            // February has no 31st, so this date is refused even though it has the right shape.
            dateField().setText("31/02/2020");
        });
        options.ok();
        assertEquals($("G_F_P_Invalid_date_format"), options.answer());

        edt(() -> {
            // With the date check off and the folder list on but empty, the folder refusal comes
            // next.
            options.named(AbstractButton.class, "cmpExclOlderThanChk").doClick();
            options.named(AbstractButton.class, "cmpExclFoldersListChk").doClick();
        });
        options.ok();
        assertEquals($("G_F_P_Invalid_exclude_folders"), options.answer());

        edt(() -> options.named(JTextComponent.class, "cmpExclFoldersList").setText("Photos*"));
        // This refusal is raised by leaving for the Email page rather than by OK, and the
        // exclusions page must stay shown.
        options.select(strRes.getString("ui.email.page.title"));
        assertEquals($("G_F_P_Wild_cards_not_allowed_in_excl_folder_spec"), options.answer());
        assertTrue(onEdt(() -> options.named(JTextComponent.class, "cmpExclFoldersList").isShowing()), "the page stays");

        // None of the refused attempts wrote anything, so the exclusions file still does not
        // exist.
        assertFalse(Files.exists(env.stateDir().resolve("exclusions.json")));
        edt(() -> options.named(JTextComponent.class, "cmpExclFoldersList").setText("Photos"));
        options.okAndWaitClosed();
        UserExclusionsTransferModel saved = exclusions().getUserExclusions();
        assertEquals(List.of("*.doc"), saved.getFileExclusions());
        assertEquals(List.of("Photos"), saved.getFolderExclusions());
        // The date check was turned back off before saving, so it must be stored as disabled.
        assertFalse(saved.isFileExclusionsBeforeDateEnabled());
    }

    private void open() throws Exception {
        // Opens the Options dialog at the page with this title key and expects an ExclusionsPage
        // there. A second call replaces the driver held in options.
        options = OptionsDriver.openAt(env, "ui.global.exclusions.page.title", ExclusionsPage.class);
    }

    private JFormattedTextField dateField() {
        JComponent picker = options.named(JComponent.class, "cmpExclOlderThanDate");
        // The picker is a compound component; its first JFormattedTextField holds the typed date.
        return find(picker, JFormattedTextField.class, f -> true).get();
    }

    /** The texts of the showing labels in the component. */
    private static String labels(Component c) {
        // Works depth first: a showing label's own text comes before its children's texts, and
        // each text ends with a newline.
        String own = c instanceof JLabel && c.isShowing() ? ((JLabel) c).getText() + "\n" : "";
        return own + (c instanceof java.awt.Container ? java.util.Arrays.stream(((java.awt.Container) c).getComponents())
                .map(ExclusionsPageTest::labels).collect(Collectors.joining()) : "");
    }

    private ExclusionsTransferModel exclusions() throws Exception {
        // Reads the exclusions back from the agent's REST endpoint, so the test checks what the
        // agent stored rather than the page's fields.
        return env.bean(RestTemplate.class).getForObject(env.bean(RestEndPoint.class).getBaseUri() + "/exclusions",
                ExclusionsTransferModel.class);
    }

    private static String $(String key) {
        // Gives the text for a message key, so refusals can be compared with the text the dialog
        // answers with.
        return com.jalvelio.agentframework.util.Shortcuts.$S(key);
    }
}
