package com.jalvelio.ui.options.pages;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.exclusions.ExclusionsTransferModel;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

/** The Global Exclusions page of the Options dialog against the stand-in agent. */
class ExclusionsPageTest {

    private static final String FILES = "backup.exclusion.filters.spec";

    @TempDir
    Path dir;

    private TestAgent env;
    private StringResource strRes;
    private OptionsDialog dialog;

    @BeforeEach
    void start() throws Exception {
        env = TestAgent.start(dir);
        strRes = env.bean(StringResource.class);
    }

    @AfterEach
    void stop() {
        Arrays.stream(Window.getWindows()).forEach(Window::dispose);
        env.close();
    }

    @Test
    void userExclusionsAreSavedBesideTheProfiledOnesShownReadOnly() throws Exception {
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"exclusions.files\":\"*.tmp;*.bak\","
                + "\"exclusions.folders\":\"Cache\",\"exclusions.older.than\":\"2019-05-06\"}");
        open();
        String shown = onEdt(() -> find(dialog, JComponent.class, c -> "profiling".equals(c.getName())).filter(
                Component::isShowing).map(ExclusionsPageTest::labels).orElse(""));
        assertTrue(shown.contains("*.tmp<br>*.bak<br>Cache") && shown.contains("06/05/2019"), shown);

        edt(() -> {
            button("cmpExclFilterChk").doClick();
            text(FILES).setText("*.mp3\n  video*.*\n\n");
            button("cmpExclFoldersListChk").doClick();
            text("cmpExclFoldersList").setText("Music");
            button("cmpExclOlderThanChk").doClick();
            dateField().setText("01/02/2020");
        });
        pressOk(true);

        UserExclusionsTransferModel saved = exclusions().getUserExclusions();
        assertEquals(List.of("*.mp3", "video*.*"), saved.getFileExclusions());
        assertEquals(List.of("Music"), saved.getFolderExclusions());
        assertTrue(saved.isFileExclusionsEnabled() && saved.isFolderExclusionsEnabled());
        assertTrue(saved.isFileExclusionsBeforeDateEnabled());
        assertEquals(LocalDate.of(2020, 2, 1).atStartOfDay(ZoneId.systemDefault()).toInstant(),
                saved.getExcludeFilesBeforeDate().orElseThrow());

        open();
        assertEquals("*.mp3\nvideo*.*", onEdt(() -> text(FILES).getText()));
        assertEquals("01/02/2020", onEdt(() -> dateField().getText()));
    }

    /** Each invalid entry is refused with its reason, on OK or on leaving the page, and nothing is saved. */
    @Test
    void invalidExclusionsAreRefusedWithTheirReason() throws Exception {
        open();
        edt(() -> button("cmpExclFilterChk").doClick());
        pressOk(false);
        assertEquals($("G_F_P_Invalid_exclusions_content"), dismissMessage());

        edt(() -> text(FILES).setText("docs/report.doc"));
        pressOk(false);
        assertEquals($("G_F_P_Invalid_file_types_specification"), dismissMessage());

        edt(() -> {
            text(FILES).setText("*.doc");
            button("cmpExclOlderThanChk").doClick();
            dateField().setText("31/02/2020");
        });
        pressOk(false);
        assertEquals($("G_F_P_Invalid_date_format"), dismissMessage());

        edt(() -> {
            button("cmpExclOlderThanChk").doClick();
            button("cmpExclFoldersListChk").doClick();
        });
        pressOk(false);
        assertEquals($("G_F_P_Invalid_exclude_folders"), dismissMessage());

        edt(() -> text("cmpExclFoldersList").setText("Photos*"));
        selectPage(strRes.getString("ui.email.page.title"));
        assertEquals($("G_F_P_Wild_cards_not_allowed_in_excl_folder_spec"), dismissMessage());
        assertTrue(onEdt(() -> text("cmpExclFoldersList").isShowing()), "the page stays");

        assertFalse(Files.exists(env.stateDir().resolve("exclusions.json")));
        edt(() -> text("cmpExclFoldersList").setText("Photos"));
        pressOk(true);
        UserExclusionsTransferModel saved = exclusions().getUserExclusions();
        assertEquals(List.of("*.doc"), saved.getFileExclusions());
        assertEquals(List.of("Photos"), saved.getFolderExclusions());
        assertFalse(saved.isFileExclusionsBeforeDateEnabled());
    }

    /* driving the dialog */

    private void open() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
        await("the options dialog", () -> showingWindow(w -> w instanceof OptionsDialog).isPresent());
        dialog = onEdt(() -> (OptionsDialog) showingWindow(w -> w instanceof OptionsDialog).get());
        selectPage(strRes.getString("ui.global.exclusions.page.title"));
        await("the page", () -> find(dialog, ExclusionsPage.class, Component::isShowing).isPresent());
    }

    private void selectPage(String title) throws Exception {
        edt(() -> {
            JTree tree = find(dialog, JTree.class, t -> true).get();
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
        });
    }

    private void pressOk(boolean awaitClose) throws Exception {
        AbstractButton ok = onEdt(() -> find(dialog, AbstractButton.class,
                b -> strRes.getString("ui.ok").equals(b.getText())).get());
        await("OK enabled", ok::isEnabled);
        SwingUtilities.invokeLater(ok::doClick);
        if (awaitClose) {
            await("the dialog closes", () -> !dialog.isShowing());
        }
    }

    /** Waits for the error message over the dialog, closes it and answers its text. */
    private String dismissMessage() throws Exception {
        await("a message", () -> showingWindow(w -> w != dialog && w instanceof JDialog).isPresent());
        return onEdt(() -> {
            JDialog message = (JDialog) showingWindow(w -> w != dialog && w instanceof JDialog).get();
            String text = String.valueOf(find(message, JOptionPane.class, p -> true).get().getMessage());
            message.dispose();
            return text;
        });
    }

    private static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private AbstractButton button(String name) {
        return find(dialog, AbstractButton.class, c -> name.equals(c.getName())).get();
    }

    private JTextComponent text(String name) {
        return find(dialog, JTextComponent.class, c -> name.equals(c.getName())).get();
    }

    private JFormattedTextField dateField() {
        JComponent picker = find(dialog, JComponent.class, c -> "cmpExclOlderThanDate".equals(c.getName())).get();
        return find(picker, JFormattedTextField.class, f -> true).get();
    }

    /** The texts of the showing labels in the component. */
    private static String labels(Component c) {
        String own = c instanceof JLabel && c.isShowing() ? ((JLabel) c).getText() + "\n" : "";
        return own + (c instanceof java.awt.Container ? java.util.Arrays.stream(((java.awt.Container) c).getComponents())
                .map(ExclusionsPageTest::labels).collect(Collectors.joining()) : "");
    }

    private ExclusionsTransferModel exclusions() throws Exception {
        return env.bean(RestTemplate.class).getForObject(env.bean(RestEndPoint.class).getBaseUri() + "/exclusions",
                ExclusionsTransferModel.class);
    }

    private static String $(String key) {
        return com.jalvelio.agentframework.util.Shortcuts.$S(key);
    }
}
