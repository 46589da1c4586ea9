/*
 * Swing editor for a UiScheduleModel. setValue loads the model into the check box, the time
 * spinner and seven day boxes. getValue builds a new model from them while keeping the profile
 * part. A profiled model turns every control off, shows the note and is returned unchanged.
 * Whether the time and day controls are enabled follows the active box through an item listener.
 * setValue must be called before getValue.
 */
package com.jalvelio.ui.schedule;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiInfoLabel;
import com.jalvelio.ui.components.CustomJSpinner;
import com.google.common.base.Preconditions;

import java.awt.Component;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/** Edits the automatic backup schedule: on/off, time of day, days of the week. A profiled schedule is shown read-only. */
public class UiScheduleEditor {

    private final JPanel panel = new JPanel(new MigLayout("ins 0", "[][]", ""));
    private final JCheckBox activeBox;
    /**
     * The date part of the spinner value is ignored; only its hour and minute are read back.
     */
    private final CustomJSpinner<Date> timeSpinner =
            new CustomJSpinner<>(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
    private final Map<DayOfWeek, JCheckBox> dayBoxes = new EnumMap<>(DayOfWeek.class);
    private final UiInfoLabel profiledNote;

    /**
     * Null until setValue. getValue throws before that, and enableControls treats null as
     * editable.
     */
    private UiScheduleModel value;

    UiScheduleEditor(StringResource strRes) {
        activeBox = new JCheckBox(strRes.getString("ui.schedule.active"));
        // Turning the active box off greys out the time and day controls without clearing them.
        activeBox.addItemListener(e -> enableControls());
        JSpinner spinner = timeSpinner.getComponent();
        spinner.setEditor(new JSpinner.DateEditor(spinner, "HH:mm"));

        panel.add(activeBox, "span, wrap");
        panel.add(new JLabel(strRes.getString("ui.schedule.time")), "gapleft 20");
        panel.add(spinner, "wrap");
        panel.add(new JLabel(strRes.getString("ui.schedule.days")), "gapleft 20");
        JPanel days = new JPanel(new MigLayout("ins 0"));
        for (DayOfWeek day : DayOfWeek.values()) {
            JCheckBox box = new JCheckBox(day.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            dayBoxes.put(day, box);
            days.add(box);
        }
        panel.add(days, "wrap");
        profiledNote = new UiInfoLabel(strRes.getString("ui.schedule.profiled"));
        // With hidemode 3 the hidden note takes no space in the layout.
        panel.add(profiledNote, "span, growx, hidemode 3");
    }

    public Component getUI() {
        return panel;
    }

    /** The shown schedule; a profiled one as it was set. */
    public UiScheduleModel getValue() {
        Preconditions.checkState(value != null, "no schedule set");
        if (value.isProfiled()) {
            // The profile fixes the schedule, so whatever the controls show is ignored.
            return value;
        }
        Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        dayBoxes.forEach((day, box) -> {
            if (box.isSelected()) {
                days.add(day);
            }
        });
        Calendar time = Calendar.getInstance();
        time.setTime(timeSpinner.commitAndGetValue());
        return value.withUserValues(activeBox.isSelected(),
                new HourMinute(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)), days);
    }

    public void setValue(UiScheduleModel model) {
        value = Preconditions.checkNotNull(model, "model");
        activeBox.setSelected(model.isActive());
        // The current date is used as a base; zeroing seconds and milliseconds keeps the spinner
        // value on the exact minute.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, model.getTime().getHour());
        time.set(Calendar.MINUTE, model.getTime().getMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        timeSpinner.getComponent().setValue(time.getTime());
        dayBoxes.forEach((day, box) -> box.setSelected(model.getDays().contains(day)));
        profiledNote.setVisible(model.isProfiled());
        // Runs after value is assigned, so a profiled model disables the controls straight away.
        enableControls();
    }

    private void enableControls() {
        // The active box is enabled only when editable; the time and days also need it checked.
        boolean editable = value == null || !value.isProfiled();
        boolean active = activeBox.isSelected();
        activeBox.setEnabled(editable);
        timeSpinner.getComponent().setEnabled(editable && active);
        dayBoxes.values().forEach(box -> box.setEnabled(editable && active));
    }
}
