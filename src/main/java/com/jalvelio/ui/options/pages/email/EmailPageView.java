/*
 * Builds the email-notification settings form inside a supplied panel builder and keeps it in
 * two-way sync with an EmailPageController. Going out, addChangeListener wires each toggle and
 * text field so that every edit calls a matching controller setter. Coming in, propertyChange maps
 * named property events from the controller back onto the widgets and the test-result label. build
 * must run first, because it creates the widgets that propertyChange, enableFields and
 * enableControls touch. Which fields are enabled follows the three notification checkboxes. The
 * attachment radios and login fields also follow their own checkbox.
 */
package com.jalvelio.ui.options.pages.email;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.email.AttachmentType;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.dto.email.NotifyStrategy;
import com.jalvelio.ui.NumberDocument;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.validation.ValidationException;
import com.google.common.base.Strings;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.springframework.http.HttpStatus;

/**
 * Rendition of the Email tab page widgets and related actions.
 */
class EmailPageView implements PropertyChangeListener
{
   protected final JComponentBuilder<JPanel> builder;
   private final EmailPageController controller;
   private final StringResource strRes;
   private final UiImages uiImages;
   /**
    * Hidden on "settingsChanged" and shown on "testStarted"; its text and icon report the progress
    * and then the outcome of the last email test.
    */
   private final JLabel testResultLabel = new JLabel();

   private final JTextField recipientsTextField = new JTextField(20);
   private final JTextField fromTextField = new JTextField(20);
   private final JTextField smtpTextField = new JTextField(20);
   private final JTextField portTextField = new JTextField();
   private final JTextField userNameTxtField = new JTextField(20);
   private final JPasswordField passwordField = new JPasswordField(20);

   /**
    * Section panel created by buildSettingsPanel. The decryption-error dialog uses it as its
    * parent, so it is null until build has run.
    */
   private JComponentBuilder<JPanel> settingsPanel;
   private JButton testButton;
   private JCheckBox jchkbSendBackupNotification;
   private JCheckBox jchkbSendRestoreNotification;
   private JCheckBox jchkbSendRollupNotification;
   private JRadioButton failedRadio;
   private JRadioButton warningsRadio;
   private JRadioButton alwaysRadio;
   private JCheckBox addAttachmentChk;
   private JRadioButton backupSummaryRadio;
   private JRadioButton backupLogsRadio;
   private JCheckBox tlsChkBox;
   private JCheckBox requireAuthChkBox;

   EmailPageView(JComponentBuilder<JPanel> builder, EmailPageController controller, StringResource strRes, UiImages uiImages)
   {
      this.builder = builder;
      this.controller = controller;
      this.strRes = strRes;
      this.uiImages = uiImages;
   }

   /**
    * Adapts an item listener into a ChangeListener whose event source is the toggle itself; it
    * fires on both selection and deselection.
    */
   private static void addChangeListener(final JToggleButton component, final ChangeListener changeListener)
   {
      component.addItemListener(e -> changeListener.stateChanged(new ChangeEvent(component)));
   }

   /**
    * Routes every document insert, remove and attribute change to the ChangeListener, so typing or
    * deleting a character each produces one callback.
    */
   private static void addChangeListener(final JTextComponent component, final ChangeListener changeListener)
   {
      final DocumentListener listener = new DocumentListener()
      {
         @Override
         public void insertUpdate(DocumentEvent e)
         {
            changedUpdate(e);
         }

         @Override
         public void removeUpdate(DocumentEvent e)
         {
            changedUpdate(e);
         }

         @Override
         public void changedUpdate(DocumentEvent e)
         {
            // invokeLater lets the document finish its mutation before the listener reads the
            // component's text, and the handler runs on the event dispatch thread.
            SwingUtilities.invokeLater(() -> changeListener.stateChanged(new ChangeEvent(component)));
         }
      };
      // The listener is bound to the document present now; a document installed later with
      // setDocument would not be watched.
      final Document document = component.getDocument();
      if (document != null)
      {
         document.addDocumentListener(listener);
      }
   }

   /**
    * Must be called once before any property event reaches this view, since the widget fields are
    * null until createComponents runs.
    */
   void build()
   {
      builder.setLayout(new MigLayout("fillx, ins 0", "[fill]"));
      createComponents();
      addSettingsSection("growx");
      // With no notification type selected, the form starts disabled until one of the notification
      // checkboxes is ticked.
      if (!controller.notificationSelectionIsPresent()) enableFields(false);
   }

   private void createComponents()
   {
      jchkbSendBackupNotification = new JCheckBox(strRes.getString("email.sending.option.check.backups"));
      jchkbSendRestoreNotification = new JCheckBox(strRes.getString("email.sending.option.check.restores"));
      jchkbSendRollupNotification = new JCheckBox(strRes.getString("email.sending.option.check.rollups"));
      // Each notification checkbox re-evaluates which fields are enabled whenever its state
      // changes.
      jchkbSendBackupNotification.addItemListener(new SendNotificationAction());
      jchkbSendRestoreNotification.addItemListener(new SendNotificationAction());
      jchkbSendRollupNotification.addItemListener(new SendNotificationAction());
      testButton = new JButton(strRes.getString("email.settings.test"));
      failedRadio = new JRadioButton(strRes.getString("email.backup.option.failed.only"));
      warningsRadio =
              new JRadioButton(strRes.getString("email.backup.option.failed.error.warning"));
      alwaysRadio = new JRadioButton(strRes.getString("email.backup.option.all"));
      addAttachmentChk = new JCheckBox(strRes.getString("email.should.add.attachment"));
      backupSummaryRadio = new JRadioButton(strRes.getString("email.attach.summary"));
      backupLogsRadio = new JRadioButton(strRes.getString("email.attach.logs"));
      tlsChkBox = new JCheckBox(strRes.getString("email.settings.tls"));
      requireAuthChkBox = new JCheckBox(strRes.getString("email.settings.require.auth"));

      // When the field gains focus while still holding the controller's default password, the
      // whole text is selected, so the first keystroke replaces it.
      passwordField.addFocusListener(new FocusListener()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            if (Arrays.equals(passwordField.getPassword(), controller.getDefaultPassword().toCharArray()))
            {
               passwordField.selectAll();
            }
         }

         @Override
         public void focusLost(FocusEvent e)
         {
            //Nothing to do here.
         }
      });
   }

   /**
    * Dispatches on the property name and ignores any name that matches no branch. Boolean-valued
    * properties must carry a non-null Boolean, since the value is cast and unboxed into
    * setSelected or setEnabled.
    */
   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      if (evt.getPropertyName().equals("notifyStrategy"))
      {
         changeNotifyStrategy(evt);
      }
      else if (evt.getPropertyName().equals("emailRecipients"))
      {
         recipientsTextField.setText((String)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("emailFrom"))
      {
         fromTextField.setText((String)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("prefSendAttachment"))
      {
         addAttachmentChk.setSelected((Boolean)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("attachmentType"))
      {
         backupSummaryRadio.setSelected(evt.getNewValue() == AttachmentType.SUMMARY);
         backupLogsRadio.setSelected(evt.getNewValue() == AttachmentType.FULL);
      }
      else if (evt.getPropertyName().equals("emailSmtp"))
      {
         smtpTextField.setText((String)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("emailPort"))
      {
          Integer portNumber = (Integer) evt.getNewValue();
         // A null port clears the field; otherwise the number is shown in decimal, for example 587
         // becomes "587".
         portTextField.setText(portNumber == null ? null : String.valueOf(portNumber));
      }
      else if (evt.getPropertyName().equals("emailTls"))
      {
         tlsChkBox.setSelected((Boolean)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("emailUseAuth"))
      {
         requireAuthChkBox.setSelected((Boolean)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("emailUsername"))
      {
         userNameTxtField.setText((String)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("emailPassword"))
      {
         passwordField.setText((String)evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("testStarted"))
      {
         testButton.setEnabled(false);
         testResultLabel.setVisible(true);
         testResultLabel.setText(strRes.getString("email.settings.test.busy.label"));
         testResultLabel.setIcon(uiImages.getIcon(UiImage.LOADING));
      }
      else if (evt.getPropertyName().equals("testCompleted"))
      {
         testButton.setEnabled(true);
      }
      else if (evt.getPropertyName().equals("testResult"))
      {
         // Any status other than OK, including a null value, is reported as failed and gets the
         // fail icon.
         HttpStatus result = (HttpStatus)evt.getNewValue();
         testResultLabel.setText(result == HttpStatus.OK ? strRes.getString("email.settings.test.passed.label") :
                                                           strRes.getString("email.settings.test.failed.label"));
         testResultLabel.setIcon(uiImages.getIcon(result == HttpStatus.OK ? UiImage.PASS_16 : UiImage.FAIL_16));
      }
      else if (evt.getPropertyName().equals("settingsChanged"))
      {
         testResultLabel.setVisible(false);
      }
      else if (evt.getPropertyName().equals("decryptionError"))
      {
         // Only an explicit TRUE shows the dialog; FALSE or null values are ignored.
         if (Objects.equals(Boolean.TRUE, evt.getNewValue()))
         {
            // The modal dialog is queued on the event queue, so propertyChange returns without
            // blocking on it.
            EventQueue.invokeLater(() ->
               JOptionPane.showMessageDialog
               (
                  settingsPanel.getComponent(),
                  Shortcuts.$S("Decryption_Error"), Shortcuts.$S("Error"),
                  JOptionPane.ERROR_MESSAGE
               )
            );
         }
      }
      else if (evt.getPropertyName().equals(NotificationType.BACKUP.name()))
      {
         // The three notification types use their enum constant names as property names; for
         // example, "BACKUP" drives the backup checkbox.
         jchkbSendBackupNotification.setSelected((Boolean) evt.getNewValue());
      }
      else if (evt.getPropertyName().equals(NotificationType.RESTORE.name()))
      {
         jchkbSendRestoreNotification.setSelected((Boolean) evt.getNewValue());
      }
      else if (evt.getPropertyName().equals(NotificationType.ROLLUP.name()))
      {
         jchkbSendRollupNotification.setSelected((Boolean) evt.getNewValue());
      }
      else if (evt.getPropertyName().equals("localCopyEnabled"))
      {
         // Enabling or disabling rollup changes whether it counts toward the enable rule, so the
         // form's enabled state is recomputed at once.
         jchkbSendRollupNotification.setEnabled((Boolean) evt.getNewValue());
         // && binds tighter than ||, so the rollup box counts only when it is both selected and
         // enabled. A selected backup or restore box enables the fields on its own. For example,
         // rollup selected but disabled, with the other two cleared, gives false.
         enableFields
          (
             jchkbSendBackupNotification.isSelected()  ||
             jchkbSendRestoreNotification.isSelected() ||
             jchkbSendRollupNotification.isSelected()  &&
             jchkbSendRollupNotification.isEnabled()
          );
      }
      else if (evt.getPropertyName().equals("localCopySelected"))
      {
         // Only the selection changes here; the checkbox's item listeners then re-evaluate the
         // enabled fields and notify the controller.
         jchkbSendRollupNotification.setSelected((Boolean) evt.getNewValue());
      }
   }

   /**
    * The radio matching the strategy is set selected; the cast requires the new value to be a
    * NotifyStrategy or null.
    */
   private void changeNotifyStrategy(PropertyChangeEvent evt)
   {
      final NotifyStrategy strategy = (NotifyStrategy)evt.getNewValue();
      alwaysRadio.setSelected(strategy == NotifyStrategy.ALWAYS);
      warningsRadio.setSelected(strategy == NotifyStrategy.WARNINGS);
      failedRadio.setSelected(strategy == NotifyStrategy.FAILED);
   }

   /**
    * Order matters here. Dependency listeners are attached and initial widget states are set
    * before registerChangeListeners, so those initial settings do not reach the controller; only
    * later edits do.
    */
   private void addSettingsSection(String constraints)
   {
      addButtonGroups();
      // Deselecting, or any item event while the checkbox is disabled, turns both attachment
      // radios off.
      addAttachmentChk.addItemListener(e -> {
         final boolean selected = e.getStateChange() == ItemEvent.SELECTED && addAttachmentChk.isEnabled();
         backupSummaryRadio.setEnabled(selected);
         backupLogsRadio.setEnabled(selected);
      });
      requireAuthChkBox.addItemListener(e -> {
         final boolean selected = e.getStateChange() == ItemEvent.SELECTED && requireAuthChkBox.isEnabled();
         userNameTxtField.setEnabled(selected);
         passwordField.setEnabled(selected);
      });
      // A property listener fires on any bound property change, including enabled. So when
      // enableFields disables the checkbox, the radios are disabled too, and re-enabling restores
      // them only if the box is still selected.
      addAttachmentChk.addPropertyChangeListener(evt -> {
         final boolean selected = addAttachmentChk.isSelected();
         backupSummaryRadio.setEnabled(selected);
         backupLogsRadio.setEnabled(selected);
         if (!addAttachmentChk.isEnabled())
         {
            backupSummaryRadio.setEnabled(false);
            backupLogsRadio.setEnabled(false);
         }
      });
      // The login fields follow the same cascade: they are enabled only while the auth checkbox is
      // both enabled and selected. Disabling the form through enableFields therefore also disables
      // the username and password fields.
      requireAuthChkBox.addPropertyChangeListener(evt -> {
         final boolean enabled = requireAuthChkBox.isEnabled();
         final boolean selected = requireAuthChkBox.isSelected();
         userNameTxtField.setEnabled(enabled && selected);
         passwordField.setEnabled(enabled && selected);
      });

      // Summary is preselected, so the attachment group already has a choice when attachments are
      // first turned on.
      backupSummaryRadio.setEnabled(false);
      backupSummaryRadio.setSelected(true);
      backupLogsRadio.setEnabled(false);
      addAttachmentChk.setEnabled(false);
      requireAuthChkBox.setSelected(false);
      userNameTxtField.setEnabled(false);
      passwordField.setEnabled(false);
      // The numeric document must be installed before registerChangeListeners, because
      // addChangeListener binds to whichever document the field holds at that moment.
      portTextField.setDocument(new NumberDocument(5));
      testButton.setEnabled(false);
      registerChangeListeners();

      // The local shadows the field of the same name but refers to the same panel that
      // buildSettingsPanel stored there.
      final JComponentBuilder<JPanel> settingsPanel = buildSettingsPanel(constraints);
      // A ValidationException from the test request is shown as an error dialog over the settings
      // section. The button's enabled state is driven separately by the testStarted and
      // testCompleted events.
      testButton.addActionListener(e -> {
         try
         {
            controller.testEmail();
         }
         catch (ValidationException ex)
         {
            JOptionPane.showMessageDialog(settingsPanel.getComponent(),
               ex.getMessage(), Shortcuts.$S("Error"), JOptionPane.ERROR_MESSAGE);
         }
      });
   }

   /**
    * Lays out four bold-headed groups in order: notification types, notification strategy, message
    * settings with attachment options, and server settings with login and the test row. A label
    * added without "wrap" shares a row with the field added after it.
    */
   private JComponentBuilder<JPanel> buildSettingsPanel(String constraints)
   {
      settingsPanel = builder.addSectionPanel(strRes.getString("email.settings"), constraints);
      settingsPanel.setLayout(new MigLayout("ins 0, fillx"));

      final JLabel lblSendNotificationOptions =
         settingsPanel.addLabel(strRes.getString("email.sending.option.label"), "gapleft 10, span, wrap").getComponent();
      lblSendNotificationOptions.setFont(lblSendNotificationOptions.getFont().deriveFont(Font.BOLD));
      settingsPanel.add(jchkbSendBackupNotification, "gapleft 7, span, wrap");
      settingsPanel.add(jchkbSendRestoreNotification, "gapleft 7, span, wrap");
      settingsPanel.add(jchkbSendRollupNotification, "gapleft 7, span, wrap");

      final JLabel preferencesLabel = settingsPanel.addLabel(strRes.getString("email.notification.prefs.label"), "gapleft 10, span, gaptop 10, wrap").getComponent();
      preferencesLabel.setFont(preferencesLabel.getFont().deriveFont(Font.BOLD));
      settingsPanel.add(failedRadio, "gapleft 25, span, wrap");
      settingsPanel.add(warningsRadio, "gapleft 25, span, wrap");
      settingsPanel.add(alwaysRadio, "gapleft 25, span, wrap");

      final JLabel messageSettingsLabel = settingsPanel.addLabel(strRes.getString("email.message.settings.label"), "gapleft 10, span, gaptop 10, gapbottom 5, wrap").getComponent();
      messageSettingsLabel.setFont(messageSettingsLabel.getFont().deriveFont(Font.BOLD));
      settingsPanel.addLabel(strRes.getString("email.settings.to"), "gapleft 30");
      settingsPanel.add(recipientsTextField, "pushx, span, grow, gapright 25, wrap");
      settingsPanel.addLabel(strRes.getString("email.settings.from"), "gapleft 30");
      settingsPanel.add(fromTextField, "span, grow, gapright 25, wrap");
      settingsPanel.add(addAttachmentChk, "gapleft 25, span, wrap");
      settingsPanel.add(backupSummaryRadio, "gapleft 40, span, wrap");
      settingsPanel.add(backupLogsRadio, "gapleft 40, span, wrap");

      final JLabel serverSettingsLabel = settingsPanel.addLabel(strRes.getString("email.server.label"), "gapleft 10, gaptop 10, gapbottom 5, wrap").getComponent();
      serverSettingsLabel.setFont(serverSettingsLabel.getFont().deriveFont(Font.BOLD));
      settingsPanel.addLabel(strRes.getString("email.settings.smtp"), "gapleft 30");
      settingsPanel.add(smtpTextField, "pushx, grow");
      settingsPanel.addLabel(strRes.getString("email.settings.port"), "");
      settingsPanel.add(portTextField, "gapright 25, grow, wrap");
      settingsPanel.add(tlsChkBox, "span, gapleft 25, wrap");
      settingsPanel.add(requireAuthChkBox, "span, gapleft 25, wrap");

      settingsPanel.addLabel(strRes.getString("email.settings.user.label"), "gapleft 45");
      settingsPanel.add(userNameTxtField, "span, grow, gapright 25, wrap");
      settingsPanel.addLabel(strRes.getString("email.settings.password.label"), "gapleft 45");
      settingsPanel.add(passwordField, "span, grow, gapright 25, wrap");

      // Spanning three columns puts the result label to the left of the test button, on the same
      // final row.
      settingsPanel.add(testResultLabel, "gapleft 45, span 3, al right");
      settingsPanel.add(testButton, "gapright 25, sizegroup bttn, wrap");

      return settingsPanel;
   }

   /**
    * Each widget pushes its value to the controller on every change, reading the widget at
    * callback time rather than taking the value from the event.
    */
   private void registerChangeListeners()
   {
      addChangeListener(jchkbSendBackupNotification, (e) -> controller.setSendNotificationTypeSelection(NotificationType.BACKUP, jchkbSendBackupNotification.isSelected(), false));
      addChangeListener(jchkbSendRestoreNotification, (e) -> controller.setSendNotificationTypeSelection(NotificationType.RESTORE, jchkbSendRestoreNotification.isSelected(), false));
      addChangeListener(jchkbSendRollupNotification, (e) -> controller.setSendNotificationTypeSelection(NotificationType.ROLLUP, jchkbSendRollupNotification.isSelected(), false));
      addChangeListener(failedRadio, (e) -> controller.setNotifyStrategy(NotifyStrategy.FAILED, false));
      addChangeListener(warningsRadio, (e) -> controller.setNotifyStrategy(NotifyStrategy.WARNINGS, false));
      addChangeListener(alwaysRadio, (e) -> controller.setNotifyStrategy(NotifyStrategy.ALWAYS, false));
      addChangeListener(recipientsTextField, (e) -> controller.setRecipients(recipientsTextField.getText(), false));
      addChangeListener(fromTextField, (e) -> controller.setFrom(fromTextField.getText(), false));
      addChangeListener(addAttachmentChk, (e) -> controller.setSendAttachment(addAttachmentChk.isSelected(), false));
      addChangeListener(backupSummaryRadio, (e) -> controller.setAttachmentType(AttachmentType.SUMMARY, false));
      addChangeListener(backupLogsRadio, (e) -> controller.setAttachmentType(AttachmentType.FULL, false));
      addChangeListener(smtpTextField, (e) -> controller.setSmtp(smtpTextField.getText(), false));
      // The port is read through getPortValue, so an empty field sends null to the controller.
      addChangeListener(portTextField, (e) -> controller.setPort(getPortValue(), false));
      addChangeListener(tlsChkBox, (e) -> controller.setTls(tlsChkBox.isSelected(), false));
      addChangeListener(requireAuthChkBox, (e) -> controller.setUseAuth(requireAuthChkBox.isSelected(), false));
      addChangeListener(userNameTxtField, (e) -> controller.setUserName(userNameTxtField.getText(), false));
      addChangeListener(passwordField, (e) -> controller.setPassword(String.valueOf(passwordField.getPassword()), false));
   }

   /**
    * Retrieves the text within the port text field and converts it to an integer.
    * @return The integer value of the port text field, if the text field is null or empty
    * we return the null value.
    */
   private Integer getPortValue()
   {
      // Empty or null text yields null. Otherwise the text is parsed as a decimal, so "25" gives
      // 25, and text that is not an integer makes parseInt throw NumberFormatException.
      if (Strings.isNullOrEmpty(portTextField.getText()))
      {
         return null;
      }
      return Integer.parseInt(portTextField.getText());
   }

   /**
    * Grouping makes the radios in each group mutually exclusive: one group holds the notify
    * strategy and the other the attachment type.
    */
   private void addButtonGroups()
   {
      ButtonGroup backupOptionsGroup = new ButtonGroup();
      backupOptionsGroup.add(failedRadio);
      backupOptionsGroup.add(warningsRadio);
      backupOptionsGroup.add(alwaysRadio);
      ButtonGroup backupAttachmentGroup = new ButtonGroup();
      backupAttachmentGroup.add(backupSummaryRadio);
      backupAttachmentGroup.add(backupLogsRadio);
   }

   /**
    * Enables email configuration fields.
    * @param enable true to enable email configuration fields, false otherwise.
    */
   private void enableFields(boolean enable)
   {
      // The notification checkboxes, attachment radios and login fields are not set here. The
      // radios and login fields follow through the property listeners on their checkboxes when
      // those checkboxes are enabled or disabled.
      failedRadio.setEnabled(enable);
      warningsRadio.setEnabled(enable);
      alwaysRadio.setEnabled(enable);
      recipientsTextField.setEnabled(enable);
      fromTextField.setEnabled(enable);
      smtpTextField.setEnabled(enable);
      portTextField.setEnabled(enable);
      addAttachmentChk.setEnabled(enable);
      tlsChkBox.setEnabled(enable);
      requireAuthChkBox.setEnabled(enable);
      testButton.setEnabled(enable);
   }

   /**
    * Only the rollup checkbox's enabled state changes here; unlike the "localCopyEnabled" event,
    * the other fields are not re-evaluated.
    */
   public void enableControls(boolean localCopyEnabled)
   {
      jchkbSendRollupNotification.setEnabled(localCopyEnabled);
   }

   /**
    * Shared item listener for the three notification checkboxes; any change re-applies the same
    * enable rule used for "localCopyEnabled".
    */
   private class SendNotificationAction implements ItemListener
   {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
         // For example, with backup and restore cleared and rollup selected and enabled, the
         // fields are enabled; with rollup disabled instead, they are disabled.
         enableFields
         (
            jchkbSendBackupNotification.isSelected()  ||
            jchkbSendRestoreNotification.isSelected() ||
            jchkbSendRollupNotification.isSelected()  &&
            jchkbSendRollupNotification.isEnabled()
         );
      }
   }
}
