/*
 * Connects the network-utilisation page to UiThrottleModel. Load, clear, reset and limit changes
 * go to the model and then refresh the map through the table model created by createTableModel.
 * That table model reads and writes limit numbers by day row and hour column. Until a table model
 * exists, refreshes are skipped, and each new one replaces the one that gets notified. Save
 * failures reach the options dialog as CouldNotSaveOptionsException.
 */
package com.jalvelio.ui.throttle;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.ThrottleSchedule;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.google.common.base.Preconditions;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.OptionalLong;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the network utilisation page: the selected limit (0-based) is the map's paintbrush; the map's table model
 * has a row per day (Monday first) and a column per hour, its values the limit numbers (0 = no limit).
 */
public class UiThrottleController {

    private static final Logger LOGGER = LoggerFactory.getLogger(UiThrottleController.class);

    private final StringResource strRes;
    private final UiThrottleModel model;
    /**
     * Starts at 0, the first limit; the setter keeps it within 0 to LIMIT_COUNT - 1.
     */
    private int selectedLimit;
    /**
     * Null until createTableModel is called; only the most recently created model gets change
     * notices.
     */
    private ThrottleTableModel tableModel;

    public UiThrottleController(StringResource strRes, UiThrottleModel model) {
        this.strRes = strRes;
        this.model = model;
    }

    public int getSelectedLimit() {
        return selectedLimit;
    }

    public void setSelectedLimit(int selectedLimit) {
        // checkElementIndex throws IndexOutOfBoundsException for a negative index or one at or
        // past LIMIT_COUNT, and otherwise returns the index unchanged.
        this.selectedLimit = Preconditions.checkElementIndex(selectedLimit, ThrottleSchedule.LIMIT_COUNT);
    }

    public UiThrottleProfileModel getProfileModel() {
        return model.getProfileModel();
    }

    public void load() {
        model.load();
        fireMapChanged();
    }

    /** Sends a changed schedule to the agent; a failure fails the page's save, which shows it and keeps the dialog open. */
    public void save() {
        try {
            model.save();
        } catch (CouldNotSaveOptionsException e) {
            // Rethrown as it is, so the agent's message is not wrapped in the generic text below.
            throw e; // the agent's own reason
        } catch (RuntimeException e) {
            LOGGER.error("Could not save the throttle schedule", e);
            // Any other runtime failure is logged and reported with its exception message inside
            // the page's save-failed text.
            throw new CouldNotSaveOptionsException(new ErrorInfo(strRes.getString("ui.throttlemap.save.failed.title"),
                    strRes.format("ui.throttlemap.save.failed", e.getMessage())));
        }
    }

    public void clearEntries() {
        model.clearEntries();
        fireMapChanged();
    }

    public void resetDefaultEntries() {
        model.resetDefaultEntries();
        fireMapChanged();
    }

    public TableModel createTableModel() {
        tableModel = new ThrottleTableModel();
        return tableModel;
    }

    /** @return KB/s of limit id (1..6) */
    public OptionalLong getSpeedLimit(SpeedLimitId id) {
        return model.getSpeedLimit(id);
    }

    /** Ignored before the schedule is loaded and while a profile imposes the limit. */
    public void setSpeedLimit(int limitNumber, int kbPerSecond) {
        model.setSpeedLimit(new SpeedLimitId(limitNumber), kbPerSecond);
        fireMapChanged();
    }

    String getDayName(int row) {
        // A short name in the default locale; row 0 gives Monday's.
        return day(row).getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }

    /** The HTML text describing one cell of the map. */
    String getTipText(int row, int hour) {
        int limitNumber = model.getLimitNumber(day(row), hour);
        // NO_LIMIT shows the no-limit text; otherwise the tip shows the limit number and its KB/s,
        // which falls back to 0 when the model has no value.
        String limit = limitNumber == ThrottleSchedule.NO_LIMIT ? strRes.getString("ui.throttlemap.tip.no.limit")
                : strRes.format("ui.throttlemap.tip.limit", limitNumber,
                        getSpeedLimit(new SpeedLimitId(limitNumber)).orElse(0L));
        // Through the modulo, the end hour of the day's last column wraps around to 00:00.
        return strRes.format("ui.throttlemap.tip", day(row).getDisplayName(TextStyle.FULL, Locale.getDefault()),
                String.format("%02d:00", hour), String.format("%02d:00", (hour + 1) % ThrottleSchedule.HOURS_PER_DAY), limit);
    }

    private static DayOfWeek day(int row) {
        // DayOfWeek.of accepts 1 (Monday) to 7 (Sunday), so row 0 is Monday and row 6 is Sunday;
        // any other row throws DateTimeException.
        return DayOfWeek.of(row + 1);
    }

    private void fireMapChanged() {
        // With no table model yet, there is no view to refresh.
        if (tableModel != null) {
            tableModel.fireTableDataChanged();
        }
    }

    private class ThrottleTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            // Seven rows, one per DayOfWeek.
            return DayOfWeek.values().length;
        }

        @Override
        public int getColumnCount() {
            return ThrottleSchedule.HOURS_PER_DAY;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return Integer.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The column index is used directly as the hour of the day.
            return model.getLimitNumber(day(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell shares one flag from the model, so either the whole map is editable or
            // none of it is.
            return model.isEditable();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The value must be an Integer, as getColumnClass declares; only the one changed cell
            // is reported, not the whole map.
            model.setLimitNumber(day(row), column, (Integer) value);
            fireTableCellUpdated(row, column);
        }
    }
}
