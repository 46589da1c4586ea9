/*
 * Drives the Network utilisation page: six limit spinners named throttle.limit.1 to 6, a combo box
 * choosing which limit to paint, and ThrottleMapPanel, a grid of days by hours. Mouse events are
 * dispatched at computed cell centres to paint, and colours are read back by painting the map into
 * an image. Saved results come from throttle.json, whose hours map holds for each day a list of
 * hours, with the limit number in each hour and 0 for no limit.
 */
package com.jalvelio.ui.throttle;

import static com.jalvelio.testing.OptionsDriver.answer;
import static com.jalvelio.testing.OptionsDriver.edt;
import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.click;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.testing.OptionsDriver;
import com.jalvelio.testing.TestAgent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Network utilisation page: six speed limits and the weekly map of which applies when. */
class UiThrottlePageTest {

    /**
     * Map rows follow DayOfWeek order, Monday first, so Saturday is row 5.
     */
    private static final int SATURDAY = 5;
    private static final int MONDAY = 0;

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
    void aPaintedLimitIsSavedToTheAgentAndShownAgain() throws Exception {
        UiThrottlePage page = openPage();
        edt(() -> {
            // Index 2 paints with limit 3, as the saved 3s show.
            find(page, JComboBox.class, c -> true).get().setSelectedIndex(2);
            // 300 becomes the third speed limit.
            limit(page, 3).setValue(300);
        });
        // Saturday 10 to 12 painted: the saved list holds 3 at indices 10 to 12 and 0 at 9 and 13.
        paint(page, MouseEvent.BUTTON1, SATURDAY, 10, 11, 12);
        options.okAndWaitClosed();

        ThrottleScheduleTransferModel saved = throttleJson();
        // The five untouched limits keep their loaded values.
        assertEquals(List.of(128L, 256L, 300L, 1024L, 2048L, 4096L), saved.getSpeedLimits());
        List<Integer> saturday = saved.getHours().get(DayOfWeek.SATURDAY);
        assertEquals(List.of(0, 3, 3, 3, 0), saturday.subList(9, 14));
        // Only the three painted cells are non-zero, since the map starts empty.
        assertEquals(3, saved.getHours().values().stream().flatMap(List::stream).filter(n -> n != 0).count());

        UiThrottlePage again = openPage();
        assertEquals(300, (int) onEdt(() -> limit(again, 3).getValue()));
        // LIMIT_COLORS[2] is the colour of limit 3; cells without a limit are white.
        assertEquals(ThrottleMapPanel.LIMIT_COLORS[2], cellColor(again, SATURDAY, 11));
        assertEquals(Color.WHITE, cellColor(again, SATURDAY, 9));
    }

    /** Default and Clear ask first; No changes nothing; the right button erases; the result is what is sent. */
    @Test
    void clearAndDefaultReplaceTheMapOnceConfirmed() throws Exception {
        UiThrottlePage page = openPage();
        Color limit1 = ThrottleMapPanel.LIMIT_COLORS[0];

        click(strRes.getString("ui.throttlemap.default"));
        // Answering No leaves the map empty.
        answer(UIManager.getString("OptionPane.noButtonText"));
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 8));

        click(strRes.getString("ui.throttlemap.default"));
        answer(UIManager.getString("OptionPane.yesButtonText"));
        // The default schedule marks Monday 8 and Friday 17 with limit 1 but not Monday 18 or
        // Saturday.
        assertEquals(limit1, cellColor(page, MONDAY, 8));
        assertEquals(limit1, cellColor(page, DayOfWeek.FRIDAY.ordinal(), 17));
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 18));
        assertEquals(Color.WHITE, cellColor(page, SATURDAY, 10));

        // The right button erases Monday 9.
        paint(page, MouseEvent.BUTTON3, MONDAY, 9);
        assertEquals(Color.WHITE, cellColor(page, MONDAY, 9));
        options.okAndWaitClosed();
        List<Integer> monday = throttleJson().getHours().get(DayOfWeek.MONDAY);
        // Monday hours 7 to 10 read 0, 1, 0 (erased), 1; hours 17 and 18 read 1 and 0.
        assertEquals(List.of(0, 1, 0, 1), monday.subList(7, 11));
        assertEquals(List.of(1, 0), monday.subList(17, 19));

        UiThrottlePage again = openPage();
        click(strRes.getString("ui.throttlemap.clear"));
        answer(UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(Color.WHITE, cellColor(again, MONDAY, 8));
        options.okAndWaitClosed();
        // After a confirmed Clear every hour of every day is 0.
        assertTrue(throttleJson().getHours().values().stream().flatMap(List::stream).allMatch(n -> n == 0));
    }

    /** Under a profile the imposed transfer limit is shown, nothing can be edited and nothing is sent. */
    @Test
    void aProfiledTransferLimitIsShownAndLocksThePage() throws Exception {
        // The profile limit 2097152 shows as 2048 in all six spinners, that is divided by 1024.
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
        // Painting on the locked page changes nothing, and OK writes no throttle.json.
        paint(page, MouseEvent.BUTTON1, MONDAY, 3);
        options.okAndWaitClosed();
        assertFalse(Files.exists(env.stateDir().resolve("throttle.json")));
    }

    /** The agent refuses the schedule (profiled after the dialog opened): told, the dialog keeps the edit. */
    @Test
    void aRefusedScheduleIsReportedAndKeepsTheDialogOpen() throws Exception {
        UiThrottlePage page = openPage();
        paint(page, MouseEvent.BUTTON1, MONDAY, 3);
        // The profile appears only after the page opened editable, so the agent refuses the
        // schedule at OK.
        Files.writeString(env.stateDir().resolve("profile.json"), "{\"connection.transfer.limit.enabled\":\"true\"}");

        options.ok();
        String message = options.answer();
        // The agent's reason is shown word for word.
        assertEquals("The transfer limit is set by your administrator and cannot be changed.", message, "the agent's reason");
        assertFalse(Files.exists(env.stateDir().resolve("throttle.json")));

        // the edit is not lost: once the agent accepts it, OK saves it
        Files.delete(env.stateDir().resolve("profile.json"));
        // The same OK succeeds once the profile is gone, and the painted Monday 3 is saved.
        options.okAndWaitClosed();
        assertEquals(1, throttleJson().getHours().get(DayOfWeek.MONDAY).get(3));
    }

    /* the dialog as a user drives it */

    /** Opens the dialog at the page and waits until the page has loaded its values. */
    private UiThrottlePage openPage() throws Exception {
        options = OptionsDriver.openAt(env, "ui.network.utilisation.page.title", UiThrottlePage.class);
        UiThrottlePage page = options.page(UiThrottlePage.class);
        // The spinners read 0 until values arrive from the agent, so a non-zero first limit means
        // the page has loaded.
        await("the page loaded", () -> !limit(page, 1).getValue().equals(0));
        return page;
    }

    private static JSpinner limit(UiThrottlePage page, int number) {
        return find(page, JSpinner.class, s -> ("throttle.limit." + number).equals(s.getName())).get();
    }

    /** Presses the button on the first hour, drags over the others and releases it. */
    private static void paint(UiThrottlePage page, int button, int row, int... hours) throws Exception {
        // The modifier mask names the held button, so drag events carry it.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        edt(() -> {
            ThrottleMapPanel map = find(page, ThrottleMapPanel.class, m -> true).get();
            for (int i = 0; i < hours.length; i++) {
                // The first hour is a press with the button; the rest are drags with NOBUTTON,
                // where only the mask tells the held button.
                int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
                map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), mask, x(map, hours[i]), y(row), 1,
                        false, id == MouseEvent.MOUSE_PRESSED ? button : MouseEvent.NOBUTTON));
            }
            // Release at the last hour, with no button held any more.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    x(map, hours[hours.length - 1]), y(row), 1, false, button));
        });
    }

    /** The colour the map shows in the middle of a cell. */
    private static Color cellColor(UiThrottlePage page, int row, int hour) throws Exception {
        return onEdt(() -> {
            ThrottleMapPanel map = find(page, ThrottleMapPanel.class, m -> true).get();
            // The map is painted into an RGB image so the cell's pixel can be sampled.
            BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            map.paint(image.getGraphics());
            return new Color(image.getRGB(x(map, hour), y(row)));
        });
    }

    /* ThrottleMapPanel's geometry: 40 px of day names, a 16 px header, rows of 18 px, the hours share the rest */
    private static int x(ThrottleMapPanel map, int hour) {
        // The hours share the width after 41 px, at least 24; hour h spans h*grid/24 to
        // (h+1)*grid/24, e.g. width 641 gives grid 600 and hour 10 gives x = 40 + (250 + 275) / 2
        // = 302.
        int grid = Math.max(24, map.getWidth() - 41);
        return 40 + (hour * grid / 24 + (hour + 1) * grid / 24) / 2;
    }

    private static int y(int row) {
        // Middle of the row: Saturday (5) gives 16 + 90 + 9 = 115.
        return 16 + row * 18 + 9;
    }

    private ThrottleScheduleTransferModel throttleJson() throws Exception {
        // Reads throttle.json with a new ObjectMapper; throws if the file does not exist.
        return new ObjectMapper().readValue(env.stateDir().resolve("throttle.json").toFile(), ThrottleScheduleTransferModel.class);
    }
}
