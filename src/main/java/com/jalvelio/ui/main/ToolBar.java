/*
 * Builds the main toolbar in the constructor: a painted gradient strip, then buttons for backup,
 * size, restore, options, schedule and a log summary toggle, split into groups by separators. Each
 * button comes from JToolBar.add(Action) and is then restyled so its text sits centered below the
 * icon in the toolbar font. The summary button stays hidden until setSummaryVisible(true) and
 * follows the summary action's selected state through a property listener.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.backup.size.SizeAction;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.log.SummaryAction;
import com.jalvelio.ui.model.UiStyles;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ToolBar extends JToolBar {

  /**
   * Kept as a field so setSummaryVisible can show or hide the summary button after construction.
   */
  private final JButton summaryButton;

  @Autowired
  ToolBar(UiImages uiImages,
      UiStyles uiStyles,
      StringResource strRes,
      BackupAction backupAction,
      SizeAction calcAction,
      RestoreAction restoreAction,
      OptionsAction optionsAction,
      ScheduleBackupAction schedAction,
      SummaryAction summaryAction) {
    setFloatable(false);
    setOpaque(false);
    setRequestFocusEnabled(false);

    Font toolTextFont = uiStyles.getToolbarButtonFont();

    // Added first so the gradient strip sits at the leading edge, before the backup button.
    addToolbarStart(this);

    // Backup button to perform backup
    JButton button = add(backupAction);
    // Keep the action text visible on the toolbar button.
    button.setHideActionText(false);
    setupToolBarButton(button, toolTextFont);

    // Text, tooltip and icons set here override whatever the action supplies; the gray icon is
    // used as the disabled icon, shown while the size action is disabled.
    button = setupButton(calcAction, "", strRes.getString("ui.size"),
        strRes.getString("ui.size.tooltip"),
        uiImages.getIcon(UiImage.CALCULATE_TB), uiImages.getGrayIcon(UiImage.CALCULATE_TB));
    setupToolBarButton(button, toolTextFont);

    addSeparator();
    // With a null disabled icon, Swing derives the disabled look from the normal icon.
    button = setupButton(restoreAction, "",
        strRes.getString("ui.restore"),
        strRes.getString("ui.restore.tooltip"),
        uiImages.getIcon(UiImage.RESTORE_TB), null);
    // Stores the created button on the restore action under the key "button", so code that holds
    // the action can reach this toolbar button.
    restoreAction.putValue("button", button);
    setupToolBarButton(button, toolTextFont);

    addSeparator();
    button = setupButton(optionsAction, "",
        strRes.getString("ui.options"),
        strRes.getString("ui.options.tooltip"),
        uiImages.getIcon(UiImage.OPTIONS_TB), null);
    setupToolBarButton(button, toolTextFont);

    button = setupButton(schedAction, "",
        strRes.getString("ui.schedule"),
        strRes.getString("ui.schedule.tooltip"),
        uiImages.getIcon(UiImage.SCHEDULE_TB), null);
    setupToolBarButton(button, toolTextFont);

    addSeparator();
    summaryButton = summaryButton(uiImages, summaryAction);
    setupToolBarButton(summaryButton, toolTextFont);
  }

  private JButton summaryButton(UiImages uiImages, SummaryAction action) {
    JButton button = add(action);
    // Copies later changes of the action's selected state onto the button; the new value is
    // unboxed, so it must be a non-null Boolean.
    action.addPropertyChangeListener(evt -> {
           if (Objects.equals(Action.SELECTED_KEY, evt.getPropertyName())) {
             button.setSelected((Boolean) evt.getNewValue());
           }
         }
    );
    // Sets the starting state, since the listener only reacts to later changes.
    button.setSelected(action.isSelected());
    // The disabled-summary image is the normal icon and the summary image shows only while
    // selected, so the icon itself shows whether the toggle is on.
    button.setIcon(uiImages.getIcon(UiImage.LOG_SUMMARY_DISABLED_TB));
    button.setSelectedIcon(uiImages.getIcon(UiImage.LOG_SUMMARY_TB));
    // Hidden until setSummaryVisible(true) is called.
    button.setVisible(false);
    return button;
  }

  private JButton setupButton(AbstractAction action, String command, String text, String toolTip,
      Icon icon, Icon disabledIcon) {
    JButton button = add(action);
    button.setActionCommand(command);
    button.setText(text);
    button.setToolTipText(toolTip);
    button.setIcon(icon);
    button.setDisabledIcon(disabledIcon);
    return button;
  }

  void setSummaryVisible(boolean visible) {
    summaryButton.setVisible(visible);
  }

  private void addToolbarStart(JToolBar toolBar) {
    JPanel tbStart = new JPanel(new BorderLayout(0, 0)) {
      @Override
      public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Runs from a brighter to a darker tone of the toolbar background over the width minus 5
        // pixels, and repeats cyclically beyond that.
        GradientPaint gradient = new GradientPaint(
            0, 0, toolBar.getBackground().brighter(),
            getWidth() - 5, 0, toolBar.getBackground().darker(),
            true);
        g2d.setPaint(gradient);
        // Leaves the right 3 pixels unpainted; at the preferred width of 7 the filled area is 4
        // pixels wide.
        g.fillRect(0, 0, getWidth() - 3, getHeight());
      }
    };
    tbStart.setPreferredSize(new Dimension(7, 0));
    tbStart.setOpaque(true);
    toolBar.add(tbStart);
  }

  @SuppressWarnings("MagicConstant")
  private void setupToolBarButton(AbstractButton button, Font toolTextFont) {
    // Clears any mnemonic the action set, so toolbar buttons have no keyboard shortcut.
    button.setMnemonic(KeyEvent.VK_UNDEFINED);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalTextPosition(SwingConstants.BOTTOM);
    button.setOpaque(false);
    button.setFocusPainted(false);
    button.setFont(toolTextFont);
    LookAndFeel laf = UIManager.getLookAndFeel();
    // The tighter 2-pixel margins apply only when the current look and feel's name contains
    // "Windows".
    if(laf.getName().contains("Windows")) {
      button.setMargin(new Insets(2, 2, 2, 2));
    }
  }

}
