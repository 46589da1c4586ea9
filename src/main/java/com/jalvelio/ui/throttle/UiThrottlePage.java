/*
 * Builds the network-utilisation options page from two sections: rows that each pair a colour
 * swatch with a speed-limit spinner, and a throttle map with a limit combo box, a tip label and
 * Clear and Default buttons. The active limit can be chosen from a swatch, the combo box or Alt
 * plus a digit, and each of these goes through setSelectedLimit, which stores it in the controller
 * and mirrors it back into the combo box. Spinner edits go to the controller at once through
 * setSpeedLimit. enableControls refreshes the controls from the controller, and validateUiModel
 * commits every spinner before controller.save().
 */
package com.jalvelio.ui.throttle;

import com.jalvelio.agentconsole.legacy.gui.GridBagConstraintsBuilder;
import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.mapper.throttle.ThrottleScheduleMapper;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.ThrottleSchedule;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.components.CustomJSpinner;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.pages.AbstractOptionsPage;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.springframework.web.client.RestTemplate;

public class UiThrottlePage extends AbstractOptionsPage {

    /**
     * Used as the component name of the limit combo box in buildSpeedLimitComboBox.
     */
    private static final String TEMP_SELECTED_LIMIT = "#temp.selected.limit";
    private final ThrottleMapPanel throttleMapPanel;
    private final JComponentBuilder<JPanel> builder;
    private final StringResource strRes;
    private UiThrottleController controller;
    /**
     * Keyed by zero-based limit index and filled by addLimit during construction; enableControls
     * looks up every index from 0 to LIMIT_COUNT - 1, so each of them must be present.
     */
    private final Map<Integer, SpeedLimitUI> speedLimitMap = Maps.newHashMap();
    /**
     * Assigned in buildThrottleMapPanel; setSelectedLimit uses it, so it must exist before the
     * first selection is made.
     */
    private JComboBox<Color> speedLimitComboBox;
    private JButton clearButton;
    private JButton defaultButton;

    /**
     * Private, so pages are created only through getFactory; throttleMapPanel is created before
     * build() because buildThrottleMapPanel adds it to the layout and registers a listener on it.
     */
    private UiThrottlePage(AsyncRequestService asyncRequestService, StringResource strRes, UiThrottleController controller) {
        super(asyncRequestService);
        this.strRes = strRes;
        this.controller = controller;
        builder = new JComponentBuilder<>(this);
        throttleMapPanel = new ThrottleMapPanel(strRes, controller);
        build();
    }

    private void build() {

        builder
            .setGridBagLayout();

        GridBagConstraintsBuilder sectionCon = new GridBagConstraintsBuilder()
            .weight(1.0, 0.0)
            .west()
            .fill(GridBagConstraints.BOTH)
            .eoln();

        buildSpeedLimitsPanel(builder.addSectionPanel("T_O_P_Speed_Limits", sectionCon));
        buildThrottleMapPanel(builder.addSectionPanel("T_O_P_Throttle_Map", sectionCon));
        // Comes after both sections are built because setSelectedLimit writes to
        // speedLimitComboBox, which buildThrottleMapPanel creates.
        setSelectedLimit(0);
    }

    private void buildSpeedLimitsPanel(JComponentBuilder<JPanel> speedLimitsPanel) {
        speedLimitsPanel.setLayout(new MigLayout("insets 0", "[center]"));
        speedLimitsPanel.addLabel("T_O_P_Top_text", "split, pushx, growx, width 200:300, wrap");
        JComponentBuilder<JPanel> limitPanel = speedLimitsPanel
            .add(new JPanel(new MigLayout("insets 0")), "wrap");
        final JComponentBuilder<JPanel> leftPanel = limitPanel
            .add(new JPanel(new MigLayout("insets 0")), "");
        final JComponentBuilder<JPanel> rightPanel = limitPanel
            .add(new JPanel(new MigLayout("insets 0")), "wrap");

        // first three limits go in the left column, the rest in the right
        for (int i = 0; i < ThrottleSchedule.LIMIT_COUNT; i++) {
            JComponentBuilder<JPanel> panel = (i < 3) ? leftPanel : rightPanel;
            addLimit(panel, i);
        }
    }

    /**
     * Adds one row for limit index i: a label numbered i + 1 with that digit as its mnemonic, a
     * clickable colour swatch, a spinner and a unit label. The swatch and the wrapped spinner are
     * then recorded in speedLimitMap under i.
     */
    private void addLimit(JComponentBuilder<JPanel> limitPanel, int i) {

        JLabel limitLabel = limitPanel
            .addStaticLabel(strRes.getString("ui.throttlemap.top.limit") + " " + (i + 1), "gapright 4px, split")
            .getComponent();

        // The digit is parsed as a key name, so index 0 gives the key code of the 1 key and index
        // 2 that of the 3 key.
        int keyCode = KeyStroke.getKeyStroke(String.valueOf(i + 1)).getKeyCode();
        limitLabel.setDisplayedMnemonic(keyCode);
        JPanel color = new JPanel();
        color.setBackground(ThrottleMapPanel.LIMIT_COLORS[i]);
        color.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        color.setToolTipText(strRes.getString("ui.throttlemap.click.to.select.speedlimit"));
        // The supplier reads the swatch's own enabled state at click time, so a disabled swatch
        // does not change the selection.
        color.addMouseListener(new SpeedLimitSelector(i, UiThrottlePage.this, color::isEnabled));

        limitPanel.add(color, "w 20px, h 20px");

        // The model starts at 0 with step 1 and accepts 0 to Integer.MAX_VALUE, so a negative
        // limit is never accepted as a value.
        JSpinner limit = limitPanel
            .add(new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1)), "wmax 100px")
            .getComponent();

        // Each change reaches the controller immediately, not only when the page is saved.
        limit.addChangeListener(new LimitChangeListener(i));

        limitPanel.add(new JLabel(strRes.getString("ui.throttlemap.kb.per.second")), "wrap");
        speedLimitMap.put(i, new SpeedLimitUI(strRes, i, color, new CustomJSpinner(limit)));
    }

    /**
     * Draws each combo entry as the limit text plus its number, with a colour square; the text
     * prefix is built once per renderer in the instance initializer.
     */
    private class IconListRenderer extends DefaultListCellRenderer {

        private final String limitText;

        {
            limitText = strRes.getString("ui.throttlemap.top.limit") + " ";
        }

        @Override
        public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
        ) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // a negative index means the closed combo box itself is rendered
            if (index < 0) {
                // The closed box takes its number and colour from controller.getSelectedLimit()
                // and ignores value; a selected limit of 2 shows the number 3 with
                // LIMIT_COLORS[2].
                label.setText(limitText + (controller.getSelectedLimit() + 1));
                label.setIcon(new ColorIcon(ThrottleMapPanel.LIMIT_COLORS[controller.getSelectedLimit()]));

            } else {
                // List rows are numbered from their position, so row 0 is labelled 1.
                label.setText(limitText + (index + 1));
                label.setIcon(new ColorIcon((Color) value));
            }

            // Every row, the selected one included, gets the panel background and black text, so
            // the selection is not shown by highlighting.
            label.setBackground(UIManager.getColor("Panel.background"));
            label.setForeground(Color.BLACK);
            return label;
        }
    }

    /**
     * Fixed 20 by 20 icon filled with a raised 3D rectangle in its colour, the same size as the
     * 20px swatches beside the spinners.
     */
    private class ColorIcon implements Icon {

        private final Color color;


        ColorIcon(Color color) {
            this.color = color;
        }

        @Override
        public int getIconWidth() {
            return 20;
        }

        @Override
        public int getIconHeight() {
            return 20;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fill3DRect(x, y, getIconWidth(), getIconHeight(), true);
        }
    }

    @SuppressWarnings("serial")
    private void buildThrottleMapPanel(JComponentBuilder<JPanel> throttlePanel) {
        throttlePanel.setLayout(new MigLayout("ins 0", "[]", "[][fill][fill]"));
        JComponentBuilder<JPanel> topPanel = throttlePanel.addPanelNoBorder("wrap").setLayout(new MigLayout("ins 0"));
        topPanel.addLabel("T_O_P_Cycle", "");
        speedLimitComboBox = buildSpeedLimitComboBox(topPanel);

        // Alt+1..Alt+6 select the corresponding speed limit
        for (int i = 0; i < ThrottleSchedule.LIMIT_COUNT; ++i) {
            final String name = "limit" + i;
            final int limit = i;
            // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire wherever focus sits in the window
            // that holds this page; Character.forDigit(i + 1, 10) turns index 0 into the character
            // 1.
            getInputMap(WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(Character.forDigit(i + 1, 10), InputEvent.ALT_DOWN_MASK), name);

            class ChangeLimitAction extends AbstractAction {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The shortcut does nothing while the profile model is on, and it skips the
                    // call when that limit is already selected.
                    if (!controller.getProfileModel().isOn()) {
                        if (controller.getSelectedLimit() != limit) {
                            setSelectedLimit(limit);
                        }
                    }
                }
            }
            getActionMap().put(name, new ChangeLimitAction());
        }

        // Space paints the map's selected cell from anywhere in the window, through the same
        // focused-window input map.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("SPACE"), "paint");

        class PaintAction extends AbstractAction {

            @Override
            public void actionPerformed(ActionEvent e) {
                throttleMapPanel.paintSelectedCell();
            }
        }
        getActionMap().put("paint", new PaintAction());

        // Wrapped in HTML so the hint can span several lines; it is not focusable, so keyboard
        // focus skips it.
        JLabel label = new JLabel("<html><body>" + strRes.getString("ui.throttlemap.use.mouse.as.paintbrush") + "</body></html>");
        label.setFocusable(false);
        throttlePanel.add(label, "gaptop 6, wrap");

        throttlePanel.add(throttleMapPanel, "growx, width 400:400, pushx, wrap");

        JComponentBuilder<JPanel> bottomPanel = throttlePanel.addPanelNoBorder("growx")
            .setLayout(new MigLayout("ins 0", "80px[]push[][]"));

        // Placeholder text, restored whenever the map reports an empty tip.
        String emptyText = "<html><body>Time:<br>Limit:</body></html>";
        final JLabel tipLabel = new JLabel(emptyText);
        tipLabel.setVisible(false);

        bottomPanel.add(tipLabel, "");

        // An empty tip hides the label and restores the placeholder; any other text is shown
        // exactly as given.
        throttleMapPanel.addPropertyChangeListener("tipText", evt -> {
            String txt = (String) evt.getNewValue();
            if (txt.equals("")) {
                tipLabel.setVisible(false);
                tipLabel.setText(emptyText);
            } else {
                tipLabel.setVisible(true);
                tipLabel.setText(txt);
            }
        });

        clearButton = new JButton(strRes.getString("ui.throttlemap.clear"));
        // ConfirmAction receives the dialog body and title texts together with the controller
        // method to run.
        clearButton.addActionListener(new ConfirmAction(
            UiThrottlePage.this,
            strRes.getString("ui.throttlemap.confirm.clear.body"),
            strRes.getString("ui.throttlemap.confirm.clear.title"),
            controller::clearEntries));

        defaultButton = new JButton(strRes.getString("ui.throttlemap.default"));
        defaultButton.addActionListener(new ConfirmAction(
            UiThrottlePage.this,
            strRes.getString("ui.throttlemap.confirm.default.body"),
            strRes.getString("ui.throttlemap.confirm.default.title"),
            controller::resetDefaultEntries));

        bottomPanel.add(clearButton, "");
        bottomPanel.add(defaultButton, "");
    }

    private JComboBox<Color> buildSpeedLimitComboBox(JComponentBuilder<JPanel> topPanel) {
        // One entry per colour in LIMIT_COLORS, so an entry's index equals the limit index used
        // everywhere else.
        DefaultComboBoxModel<Color> model = new DefaultComboBoxModel<Color>(ThrottleMapPanel.LIMIT_COLORS);
        JComboBox<Color> combo = new JComboBox<Color>(model);
        topPanel.add(combo, "").setName(TEMP_SELECTED_LIMIT);
        combo.setRenderer(new IconListRenderer());
        combo.setSelectedIndex(0);
        // Only SELECTED events are handled, because a change of selection also fires DESELECTED
        // for the old item; the combo index becomes the new limit.
        combo.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                JComboBox<?> cb = (JComboBox<?>) e.getSource();
                setSelectedLimit(cb.getSelectedIndex());
            }
        });
        return combo;
    }

    /**
     * Stores the limit in the controller, then selects the combo entry by colour, using the value
     * read back from the controller rather than newLimit. When that selection changes the combo,
     * its item listener calls back here with the same index; by then the combo already holds that
     * entry, so no further event follows.
     */
    void setSelectedLimit(int newLimit) {
        controller.setSelectedLimit(newLimit);
        speedLimitComboBox.setSelectedItem(ThrottleMapPanel.LIMIT_COLORS[controller.getSelectedLimit()]);
        // Repainting is needed because the closed box is drawn from the controller's value and not
        // from the combo model.
        speedLimitComboBox.repaint();
    }

    @Override
    protected void saveContentsToUiModel() {
        // Commits any text typed into each spinner; the returned value is not used here.
        speedLimitMap.forEach((i, sl) -> sl.getLimit().commitAndGetOptionalValue());
    }

    @Override
    protected void validateUiModel() throws Exception {
        // The first spinner found whose commit yields no value gets focus and ends validation with
        // CouldNotSaveOptionsException thrown from inside the lambda, so controller.save() runs
        // only when every spinner commits.
        speedLimitMap.forEach((i, sl) -> {
            if (!sl.getLimit().commitAndGetOptionalValue().isPresent()) {
                sl.getLimit().getComponent().requestFocus();
                throw new CouldNotSaveOptionsException(new ErrorInfo(strRes.getString("T_O_P_invalid_limit_title"), strRes.getString("T_O_P_invalid_limit")));
            }
        });
        controller.save();
    }

    @Override
    public void load() {
        controller.load();
    }

    @Override
    public void enableControls() {
        // While the profile model is on, the map, the combo box and both buttons are disabled and
        // show the profiled tooltip; when it is off the tooltip is null, which removes it.
        UiThrottleProfileModel profile = controller.getProfileModel();
        String tooltip = profile.isOn() ? strRes.getString("ui.option.profiled") : null;
        throttleMapPanel.profiled(profile.isOn(), tooltip);
        // A new table model is created from the controller on every call.
        throttleMapPanel.setModel(controller.createTableModel());
        speedLimitComboBox.setEnabled(!profile.isOn());
        speedLimitComboBox.setToolTipText(tooltip);
        for (int i = 0; i < ThrottleSchedule.LIMIT_COUNT; i++) {
            // SpeedLimitId is one-based, so row i shows limit i + 1; an absent limit shows 0, and
            // an absent profile limit is passed as 0.
            speedLimitMap.get(i).setLimit((int) controller.getSpeedLimit(new SpeedLimitId(i + 1)).orElse(0L), profile.isOn(), profile.getLimitInBytes().orElse(0L));
        }
        clearButton.setEnabled(!profile.isOn());
        clearButton.setToolTipText(tooltip);
        defaultButton.setEnabled(!profile.isOn());
        defaultButton.setToolTipText(tooltip);
    }

    /**
     * Sends the spinner's value to the controller under the one-based number index + 1, then sets
     * the same value back; SpinnerNumberModel fires no event when the new value equals the current
     * one, so this does not recurse.
     */
    private class LimitChangeListener implements ChangeListener {

        private final int index;

        public LimitChangeListener(int index) {
            this.index = index;
        }

        public void stateChanged(ChangeEvent e) {
            JSpinner spinner = (JSpinner) e.getSource();
            int speed = (Integer) spinner.getValue();
            controller.setSpeedLimit(index + 1, speed);
            spinner.setValue(speed);
        }
    }

    /**
     * The factory's createPanel builds a new model, controller and page on each call, so pages
     * from one factory share no controller state.
     */
    public static synchronized OptionPanelFactory getFactory(
        AsyncRequestService asyncRequestService,
        StringResource strRes,
        RestEndPoint restEndPoint,
        RestTemplate restTemplate,
        UiSettingsTransaction settings,
        ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting,
        ConnectionTransferLimitSetting connectionTransferLimitSetting,
        ThrottleScheduleMapper throttleScheduleMapper) {

        return new AbstractOptionPageFactory(OptionPageId.NETWORK_UTILISATION_PAGE, strRes.getString("ui.network.utilisation.page.title")) {
            @Override
            public UiThrottlePage createPanel() {
                UiThrottleModel model = new UiThrottleModel(restTemplate, restEndPoint, settings, connectionTransferLimitEnabledSetting, connectionTransferLimitSetting, throttleScheduleMapper);
                UiThrottleController controller = new UiThrottleController(strRes, model);
                return new UiThrottlePage(asyncRequestService, strRes, controller);
            }
        };

    }
}
