/*
 * A toolbar toggle whose selected state lives in its SELECTED_KEY value, starting at false. Each
 * action flips it, and putValue fires a property change on every flip. LogView listens for that
 * change and re-reads the selected log.
 */
package com.jalvelio.ui.log;

import com.jalvelio.common.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The toolbar's summary toggle: while selected, the Log tab shows the summary of the selected log. */
@Component
public class SummaryAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Autowired
    SummaryAction(StringResource strRes) {
        super(strRes.getString("ui.log.summary"));
        putValue(SHORT_DESCRIPTION, strRes.getString("ui.log.summary.tooltip"));
        // Set explicitly, so isSelected never unboxes null.
        putValue(SELECTED_KEY, Boolean.FALSE);
    }

    public boolean isSelected() {
        return (Boolean) getValue(SELECTED_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The value always differs from the old one, so a property change is fired on every
        // action.
        putValue(SELECTED_KEY, !isSelected());
    }
}
