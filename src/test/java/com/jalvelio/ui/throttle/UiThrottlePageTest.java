package com.jalvelio.ui.throttle;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.testing.TestAgent;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Network utilisation page: six speed limits and the weekly map of which applies when. */
class UiThrottlePageTest {

    private static final int SATURDAY = 5;
    private static final int MONDAY = 0;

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
    void aPaintedLimitIsSavedToTheAgentAndShownAgain() throws Exception {
        UiThrottlePage page = openPage();
        onEdt(() -> {
            find(page, JComboBox.class, c -> true).get().setSelectedIndex(2);
            limit(page, 3).setValue(300);
            return null;
        });
        paint(page, MouseEvent.BUTTON1, SATURDAY, 10, 11, 12);
        okAndWaitClosed();

        ThrottleScheduleTransferModel saved = throttleJson();
        assertEquals(List.of(128L, 256L, 300L, 1024L, 2048L, 4096L), saved.getSpeedLimits());
        List<Integer> saturday = saved.getHours().get(DayOfWeek.SATURDAY);
        assertEquals(List.of(0, 3, 3, 3, 0), saturday.subList(9, 14));
        assertEquals(3, saved.getHours().values().stream().flatMap(List::stream).filter(n -> n != 0).count());

        UiThrottlePage again = openPage();
        assertEquals(300, (int) onEdt(() -> limit(again, 3).getValue()));
        assertEquals(ThrottleMapPanel.LIMIT_COLORS[2], cellColor(again, SATURDAY, 11));
        assertEquals(Color.WHITE, cellColor(again, SATURDAY, 9));
    }

    /** Default and Clear ask first; No changes nothing; the right button erases; the result is what is sent. */
    @Test
    void clearAndDefaultReplaceTheMapOnceConfirmed() throws Exception {
        UiThrottlePage page = openPage();
        Color limit1 = ThrottleMapPanel.LIMIT_COLORS[0];

        click(strRes.getString("ui.throttlemap.default"));
        answer(UIManager.getString("OptionPane.noButtonText"));
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 8));

        click(strRes.getString("ui.throttlemap.default"));
        answer(UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(limit1, cellColor(page, MONDAY, 8));
        assertEquals(limit1, cellColor(page, DayOfWeek.FRIDAY.ordinal(), 17));
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 18));
        assertEquals(Color.WHITE, cellColor(page, SATURDAY, 10));

        paint(page, MouseEvent.BUTTON3, MONDAY, 9);
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 9));
        okAndWaitClosed();
        List<Integer> monday = throttleJson().getHours().get(DayOfWeek.MONDAY);
        assertEquals(List.of(0, 1, 0, 1), monday.subList(7, 11));
        assertEquals(List.of(1, 0), monday.subList(17, 19));

        UiThrottlePage again = openPage();
        click(strRes.getString("ui.throttlemap.clear"));
        answer(UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(Color.WHITE, cellColor(again, MONDAY, 8));
        okAndWaitClosed();
        assertTrue(throttleJson().getHours().values().stream().flatMap(List::stream).allMatch(n -> n == 0));
    }

    /** Under a profile the imposed transfer limit is shown, nothing can be edited and nothing is sent. */
    @Test
    void aProfiledTransferLimitIsShownAndLocksThePage() throws Exception {
        Files.writeString(env.stateDir().resolve("profile.json"),
                "{\"connection.transfer.limit.enabled\":\"true\",\"connection.transfer.limit\":\"2097152\"}");

        UiThrottlePage page = openPage();
        for (int n = 1; n <= 6; n++) {
            JSpinner spinner = limit(page, n);
            assertEquals(2048, (int) onEdt(spinner::getValue));
            assertFalse(onEdt(spinner::isEnabled));
        }
        assertFalse(onEdt(() -> find(page, JComboBox.class, c -> true).get().isEnabled()));
        for (String button : new String[] {"ui.throttlemap.clear", "ui.throttlemap.default"}) {
            assertFalse(onEdt(() -> find(page, AbstractButton.class, b -> strRes.getString(button).equals(b.getText()))
                    .get().isEnabled()));
        }
        paint(page, MouseEvent.BUTTON1, MONDAY, 3);
        okAndWaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("throttle.json")));
    }

    /** The agent refuses the schedule (profiled after the dialog opened): told, the dialog keeps the edit. */
    @Test
    void aRefusedScheduleIsReportedAndKeepsTheDialogOpen() throws Exception {
        UiThrottlePage page = openPage();
        paint(page, MouseEvent.BUTTON1, MONDAY, 3);
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"connection.transfer.limit.enabled\":\"true\"}");

        click(strRes.getString("ui.ok"));
        String message = answer(strRes.getString("ui.ok"));
        assertTrue(message.startsWith(strRes.format("ui.throttlemap.save.failed", "")), message);
        assertTrue(message.contains("set by your administrator"), message);
        assertFalse(Files.exists(env.stateDir().resolve("throttle.json")));

        // the edit is not lost: once the agent accepts it, OK saves it
        Files.delete(env.stateDir().resolve("profile.json"));
        okAndWaitClosed();
        assertEquals(1, throttleJson().getHours().get(DayOfWeek.MONDAY).get(3));
    }

    /* the dialog as a user drives it */

    private UiThrottlePage openPage() throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        SwingUtilities.invokeLater(() -> service.openAtBackupAccountPage(null));
        String title = strRes.getString("ui.network.utilisation.page.title");
        await("the page loaded", () -> dialog().flatMap(d -> find(d, JTree.class, t -> true)).map(tree -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (title.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
            return page().map(p -> !limit(p, 1).getValue().equals(0)).orElse(false);
        }).orElse(false));
        return onEdt(() -> page().get());
    }

    private static Optional<Window> dialog() {
        return showingWindow(w -> w instanceof OptionsDialog);
    }

    private static Optional<UiThrottlePage> page() {
        return dialog().flatMap(d -> find(d, UiThrottlePage.class, Component::isShowing));
    }

    private void okAndWaitClosed() throws Exception {
        click(strRes.getString("ui.ok"));
        await("the dialog closes", () -> dialog().isEmpty());
    }

    /** Waits for a message or question and answers it with the button; returns the message. */
    private static String answer(String button) throws Exception {
        await("a message", () -> message().isPresent());
        String text = onEdt(() -> String.valueOf(find(message().get(), JOptionPane.class, p -> true).get().getMessage()));
        onEdt(() -> {
            find(message().get(), AbstractButton.class, b -> button.equals(b.getText())).get().doClick();
            return null;
        });
        await("the message closes", () -> message().isEmpty());
        return text;
    }

    private static Optional<Window> message() {
        return showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent());
    }

    private static JSpinner limit(UiThrottlePage page, int number) {
        return find(page, JSpinner.class, s -> ("throttle.limit." + number).equals(s.getName())).get();
    }

    /** Presses the button on the first hour, drags over the others and releases it. */
    private static void paint(UiThrottlePage page, int button, int row, int... hours) throws Exception {
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        onEdt(() -> {
            ThrottleMapPanel map = find(page, ThrottleMapPanel.class, m -> true).get();
            for (int i = 0; i < hours.length; i++) {
                int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
                map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), mask, x(map, hours[i]), y(row), 1,
                        false, id == MouseEvent.MOUSE_PRESSED ? button : MouseEvent.NOBUTTON));
            }
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    x(map, hours[hours.length - 1]), y(row), 1, false, button));
            return null;
        });
    }

    /** The colour the map shows in the middle of a cell. */
    private static Color cellColor(UiThrottlePage page, int row, int hour) throws Exception {
        return onEdt(() -> {
            ThrottleMapPanel map = find(page, ThrottleMapPanel.class, m -> true).get();
            BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            map.paint(image.getGraphics());
            return new Color(image.getRGB(x(map, hour), y(row)));
        });
    }

    /* ThrottleMapPanel's geometry: 40 px of day names, a 16 px header, rows of 18 px, the hours share the rest */
    private static int x(ThrottleMapPanel map, int hour) {
        int grid = Math.max(24, map.getWidth() - 41);
        return 40 + (hour * grid / 24 + (hour + 1) * grid / 24) / 2;
    }

    private static int y(int row) {
        return 16 + row * 18 + 9;
    }

    private ThrottleScheduleTransferModel throttleJson() throws Exception {
        return new ObjectMapper().readValue(env.stateDir().resolve("throttle.json").toFile(), ThrottleScheduleTransferModel.class);
    }
}
