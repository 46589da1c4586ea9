/*
 * Draws a day-by-hour grid backed by a TableModel whose cells hold limit numbers, and edits it
 * with the mouse or keyboard. A press on a cell picks a brush, the selected limit plus one or no
 * limit for the right button, and dragging keeps painting with it until release. Hovering and the
 * arrow keys move a single current cell, which paintSelectedCell paints. Model changes, moves and
 * hover changes refresh the tip text and repaint. Writes are refused while profiled, disabled,
 * without a model, on non-editable cells, or when the cell already holds that limit.
 */
package com.jalvelio.ui.throttle;

import com.jalvelio.common.StringResource;
import com.jalvelio.shared.throttle.ThrottleSchedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * The weekly throttle map: a row per day, a column per hour, each cell in the colour of its speed limit (white for
 * none). The mouse paints the selected limit (the right button removes it); the arrow keys move the current cell
 * and {@link #paintSelectedCell()} paints it. Hovering fires the property {@code "tipText"} ("" when off the cells).
 */
class ThrottleMapPanel extends JComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed by limit number minus one, so limit numbers 1 to 6 get these colours in
     * paintComponent.
     */
    static final Color[] LIMIT_COLORS = {
            new Color(0xD9534F), new Color(0xF0AD4E), new Color(0xE8D44D),
            new Color(0x5CB85C), new Color(0x5BC0DE), new Color(0x9B72CF)};

    private static final Color NO_LIMIT_COLOR = Color.WHITE;
    private static final Color GRID_COLOR = new Color(0xB0B0B0);
    /**
     * Translucent grey laid over the cells when profiled or disabled, so the limit colours still
     * show through.
     */
    private static final Color DISABLED_SHADE = new Color(128, 128, 128, 110);
    private static final int LABEL_WIDTH = 40;
    private static final int HEADER_HEIGHT = 16;
    private static final int ROW_HEIGHT = 18;
    /**
     * Only the preferred cell width; the drawn width follows the component's width through
     * gridWidth.
     */
    private static final int CELL_WIDTH = 15;

    private final UiThrottleController controller;
    /**
     * Kept as one instance so setModel can remove it from the old model before adding it to the
     * new one.
     */
    private final TableModelListener changeListener = e -> {
        updateTip();
        repaint();
    };
    private TableModel model;
    private boolean profiled;
    /**
     * -1 means no current cell yet; the first arrow key then selects row 0, column 0.
     */
    private int currentRow = -1;
    private int currentColumn = -1;
    private boolean hovering;
    /**
     * Limit number being painted during a drag; null when no press on a cell started one, so such
     * a drag only moves the current cell.
     */
    private Integer brush;
    private String tipText = "";

    ThrottleMapPanel(StringResource strRes, UiThrottleController controller) {
        this.controller = controller;
        setName("throttle.map");
        setFocusable(true);
        // Label column, cells and one pixel for the last grid line; for 24 hours that is 40 + 24 ×
        // 15 + 1 = 401 wide, and 16 + 7 × 18 + 1 = 143 high.
        setPreferredSize(new Dimension(LABEL_WIDTH + ThrottleSchedule.HOURS_PER_DAY * CELL_WIDTH + 1,
                HEADER_HEIGHT + DayOfWeek.values().length * ROW_HEIGHT + 1));

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Taking focus lets the arrow keys move the current cell and shows its outline
                // after a click.
                requestFocusInWindow();
                Point cell = cellAt(e.getPoint());
                if (cell != null) {
                    // Limit numbers are one-based: a selected limit of 0 paints limit number 1,
                    // matching LIMIT_COLORS[limit - 1].
                    brush = SwingUtilities.isRightMouseButton(e) ? ThrottleSchedule.NO_LIMIT : controller.getSelectedLimit() + 1;
                    setCurrent(cell.y, cell.x, true);
                    paintCell(cell.y, cell.x, brush);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Ends the stroke, so a later drag that starts off the cells does not paint.
                brush = null;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point cell = cellAt(e.getPoint());
                if (cell != null) {
                    setCurrent(cell.y, cell.x, true);
                    // Without a brush the drag only moves the current cell.
                    if (brush != null) {
                        paintCell(cell.y, cell.x, brush);
                    }
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                Point cell = cellAt(e.getPoint());
                if (cell == null) {
                    // Off the cells the current cell is kept for the arrow keys, but hovering
                    // ends, which empties the tip.
                    setCurrent(currentRow, currentColumn, false);
                } else {
                    setCurrent(cell.y, cell.x, true);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCurrent(currentRow, currentColumn, false);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Repaints to show or hide the current-cell outline, which is drawn only while
                // focused.
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
        // The arrow keys wrap around: left from the first hour lands on the last one.
        bindMove("LEFT", 0, -1);
        bindMove("RIGHT", 0, 1);
        bindMove("UP", -1, 0);
        bindMove("DOWN", 1, 0);
    }

    void setModel(TableModel model) {
        if (this.model != null) {
            this.model.removeTableModelListener(changeListener);
        }
        this.model = model;
        model.addTableModelListener(changeListener);
        updateTip();
        repaint();
    }

    void profiled(boolean profiled, String tooltip) {
        this.profiled = profiled;
        setToolTipText(tooltip);
        repaint();
    }

    /** Paints the current cell (the one last hovered or reached with the arrow keys) with the selected limit. */
    void paintSelectedCell() {
        // Does nothing until a cell has been hovered, clicked or reached with the keys.
        if (currentRow >= 0) {
            paintCell(currentRow, currentColumn, controller.getSelectedLimit() + 1);
        }
    }

    private void paintCell(int row, int column, int limitNumber) {
        // Every guard must hold; equal values are skipped so a drag over cells already in that
        // limit writes nothing to the model.
        if (model != null && !profiled && isEnabled() && model.isCellEditable(row, column)
                && !Integer.valueOf(limitNumber).equals(model.getValueAt(row, column))) {
            model.setValueAt(limitNumber, row, column);
        }
    }

    private void bindMove(String key, int rowStep, int columnStep) {
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key), "move." + key);
        getActionMap().put("move." + key, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // From no current cell the first key press selects (0, 0); after that floorMod
                // wraps, e.g. UP from row 0 of 7 gives floorMod(-1, 7) = 6.
                int row = currentRow < 0 ? 0 : Math.floorMod(currentRow + rowStep, rows());
                int column = currentColumn < 0 ? 0 : Math.floorMod(currentColumn + columnStep, columns());
                setCurrent(row, column, true);
            }
        });
    }

    private void setCurrent(int row, int column, boolean hover) {
        // Tip update and repaint run only on a real change, so mouse moves within one cell do no
        // work.
        boolean changed = row != currentRow || column != currentColumn || hover != hovering;
        currentRow = row;
        currentColumn = column;
        hovering = hover;
        if (changed) {
            updateTip();
            repaint();
        }
    }

    private void updateTip() {
        String old = tipText;
        // The tip comes from the controller only while hovering over a cell with a model set;
        // otherwise it is empty.
        tipText = hovering && currentRow >= 0 && model != null ? controller.getTipText(currentRow, currentColumn) : "";
        // Swing fires this only when old and new differ, so listeners see each change of tip once.
        firePropertyChange("tipText", old, tipText);
    }

    private int rows() {
        // Without a model the grid still draws seven days by the hours of a day, all without a
        // limit.
        return model == null ? DayOfWeek.values().length : model.getRowCount();
    }

    private int columns() {
        return model == null ? ThrottleSchedule.HOURS_PER_DAY : model.getColumnCount();
    }

    private int gridWidth() {
        // At least one pixel per column, even when the component is narrower than its label column
        // plus the grid.
        return Math.max(columns(), getWidth() - LABEL_WIDTH - 1);
    }

    private int columnX(int column) {
        // Integer division spreads leftover pixels between columns; e.g. 361 pixels over 24
        // columns puts column 1 at 40 + 361 / 24 = 55.
        return LABEL_WIDTH + column * gridWidth() / columns();
    }

    private int rowY(int row) {
        return HEADER_HEIGHT + row * ROW_HEIGHT;
    }

    /** @return (x = column, y = row), or null off the cells */
    private Point cellAt(Point p) {
        if (p.x < LABEL_WIDTH || p.y < HEADER_HEIGHT) {
            return null;
        }
        // Scales the offset from pixels back to a column with the same width columnX uses.
        int column = (p.x - LABEL_WIDTH) * columns() / gridWidth();
        int row = (p.y - HEADER_HEIGHT) / ROW_HEIGHT;
        // Points below the last row or right of the last column count as off the cells.
        return column < columns() && row < rows() ? new Point(column, row) : null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // An opaque component must fill its whole area, since Swing paints nothing beneath it.
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            g2.setFont(getFont().deriveFont(getFont().getSize2D() - 1f));
            FontMetrics metrics = g2.getFontMetrics();
            g2.setColor(isEnabled() ? getForeground() : Color.GRAY);
            // Labels every third hour: 00, 03, 06 and so on.
            for (int hour = 0; hour < columns(); hour += 3) {
                g2.drawString(String.format("%02d", hour), columnX(hour) + 1, HEADER_HEIGHT - 3);
            }
            for (int row = 0; row < rows(); row++) {
                // Centres the day name vertically in its row using the font ascent.
                g2.drawString(controller.getDayName(row), 2, rowY(row) + (ROW_HEIGHT + metrics.getAscent()) / 2 - 2);
            }
            for (int row = 0; row < rows(); row++) {
                for (int column = 0; column < columns(); column++) {
                    // Cells must hold Integer limit numbers: NO_LIMIT paints white and 1 to 6 pick
                    // LIMIT_COLORS.
                    int limit = model == null ? ThrottleSchedule.NO_LIMIT : (Integer) model.getValueAt(row, column);
                    int x = columnX(column);
                    int width = columnX(column + 1) - x;
                    g2.setColor(limit == ThrottleSchedule.NO_LIMIT ? NO_LIMIT_COLOR : LIMIT_COLORS[limit - 1]);
                    g2.fillRect(x, rowY(row), width, ROW_HEIGHT);
                    g2.setColor(GRID_COLOR);
                    // Each cell is outlined right after its fill, so neighbours share one-pixel
                    // grid lines.
                    g2.drawRect(x, rowY(row), width, ROW_HEIGHT);
                }
            }
            // The shade takes the place of the focus outline, so a locked map shows no current
            // cell.
            if (profiled || !isEnabled()) {
                g2.setColor(DISABLED_SHADE);
                g2.fillRect(LABEL_WIDTH, HEADER_HEIGHT, columnX(columns()) - LABEL_WIDTH + 1, rows() * ROW_HEIGHT + 1);
            } else if (hasFocus() && currentRow >= 0) {
                g2.setColor(Color.BLACK);
                g2.setStroke(new BasicStroke(2f));
                g2.drawRect(columnX(currentColumn) + 1, rowY(currentRow) + 1,
                        columnX(currentColumn + 1) - columnX(currentColumn) - 2, ROW_HEIGHT - 2);
            }
        } finally {
            // Disposes the copy made by create, so the font, colour and stroke set here stay out
            // of the caller's Graphics.
            g2.dispose();
        }
    }
}
