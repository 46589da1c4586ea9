package com.jalvelio.ui.components;

import com.jalvelio.ui.UiUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXDatePicker;

/** A date field (dd/MM/yyyy) whose typed text is committed before its date is read (on the EDT). */
public class CustomJXDatePicker {

    private final JXDatePicker picker = new JXDatePicker();

    public CustomJXDatePicker() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        picker.setFormats(format);
    }

    public JComponent getComponent() {
        return picker;
    }

    public void setDate(Date date) {
        picker.setDate(date);
    }

    /** The date, or empty when the typed text is not a date. */
    public Optional<Date> commitAndGetOptionalValue() {
        return UiUtilities.callOnEdt(() -> {
            try {
                picker.commitEdit();
            } catch (ParseException e) {
                return Optional.empty();
            }
            return Optional.ofNullable(picker.getDate());
        });
    }
}
