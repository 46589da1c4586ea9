package com.jalvelio.ui.components;

import com.jalvelio.ui.UiUtilities;

import java.text.ParseException;
import java.util.Optional;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/** A spinner whose typed text is committed before its value is read (on the EDT). */
public class CustomJSpinner<T> {

    private final JSpinner spinner;

    public CustomJSpinner(SpinnerModel model) {
        this(new JSpinner(model));
    }

    public CustomJSpinner(JSpinner spinner) {
        this.spinner = spinner;
    }

    public JSpinner getComponent() {
        return spinner;
    }

    /** The value, or empty when the typed text is not a valid value. */
    public Optional<T> commitAndGetOptionalValue() {
        return UiUtilities.callOnEdt(() -> {
            try {
                spinner.commitEdit();
            } catch (ParseException e) {
                return Optional.empty();
            }
            return Optional.of(value());
        });
    }

    /** The value; when the typed text is not valid, the last valid value. */
    public T commitAndGetValue() {
        return commitAndGetOptionalValue().orElseGet(() -> UiUtilities.callOnEdt(this::value));
    }

    @SuppressWarnings("unchecked")
    private T value() {
        return (T) spinner.getValue();
    }
}
