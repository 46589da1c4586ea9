/*
 * Builds the account options page. One section shows account details with a button that refreshes
 * them from the server, and a second offers buttons that start the password and encryption key
 * change flows. The layout is built once in the constructor, while load fills in the account limit
 * from the settings transaction, converting a value stored in megabytes to a readable size. The
 * refresh button runs a remote task whose success handler posts a SettingsRetrievedEvent and
 * rewrites every field of the account info panel. The save and validate hooks are empty, so the
 * page writes nothing back to the UI model, and getFactory yields a fresh page per createPanel
 * call.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.agentconsole.tasks.RemoteTaskRunner;
import com.jalvelio.agentconsole.tasks.TaskResultHandler;
import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.BytesToSize;
import com.jalvelio.dto.account.AccountDto;
import com.jalvelio.dto.tasks.RetrieveSettingsSuccess;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.account.AccountInfoPanel;
import com.jalvelio.ui.account.AccountInfoPanelFactory;
import com.jalvelio.ui.account.ChangePasswordFlow;
import com.jalvelio.ui.model.UiAccount;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.events.SettingsRetrievedEvent;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.eventbus.EventBus;

import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.springframework.web.client.RestTemplate;

/**
 * Shows account information.
 */

public class BackupAccountPage extends AbstractOptionsPage {
  /**
   * Created in initAccountInformationPanel during construction and later updated by both
   * displayAccountLimit and the retrieve-settings handler, so it always exists by the time load
   * runs.
   */
  private AccountInfoPanel accountInfoPanel;

  private final RestEndPoint restEndPoint;
  private final RestTemplate restTemplate;
  private final UiSettingsTransaction settings;
  private final UiAccount account;
  private final EventBus eventBus;
  private final AccountInfoPanelFactory accountInfoPanelFactory;
  private final ChangePasswordFlow changePasswordFlow;

  private final StringResource strRes;
  private final UiGraphics uiGraphics;

  BackupAccountPage(AsyncRequestService asyncRequestService, UiSettingsTransaction settings,
      UiAccount account, RestEndPoint restEndPoint, RestTemplate restTemplate,
      EventBus eventBus, AccountInfoPanelFactory accountInfoPanelFactory,
      ChangePasswordFlow changePasswordFlow, UiGraphics uiGraphics, StringResource strRes) {
    super(asyncRequestService);
    this.settings = settings;
    this.account = account;
    this.eventBus = eventBus;
    this.accountInfoPanelFactory = accountInfoPanelFactory;
    this.changePasswordFlow = changePasswordFlow;
    this.uiGraphics = uiGraphics;

    // Layout and section panels for this page are applied through this builder, which wraps the
    // page itself.
    JComponentBuilder<BackupAccountPage> builder = new JComponentBuilder<>(this);
    builder.setLayout(new MigLayout("fillx, ins 0", "[fill]"));

    this.restEndPoint = restEndPoint;
    this.restTemplate = restTemplate;
    this.strRes = strRes;

    {
      // The braces limit each section builder to its own block; the information section is added
      // before the security section, so it sits above it.
      JComponentBuilder<JPanel> panel = builder
          .addSectionPanel("A_P_Account_Information", "growx, wrap");
      initAccountInformationPanel(panel);
    }

    {
      JComponentBuilder<JPanel> securityPanel = builder
          .addSectionPanel("A_P_Security_Settings", "growx, wrap");
      initSecuritySettingsPanel(securityPanel);
    }

  }

  private void initAccountInformationPanel(JComponentBuilder<JPanel> panel) {
    panel.setLayout(new MigLayout("fillx, ins 0", "", ""));

    // The account info may be absent; the Optional is passed to the factory as is, empty or not.
    Optional<AccountDto> accountInfo = account.getInfo();
    accountInfoPanel = accountInfoPanelFactory.createAccountPagePanel(accountInfo);
    JComponentBuilder<JPanel> infoPanel = panel.addPanelNoBorder("wrap, span");
    infoPanel.setLayout(new MigLayout("ins 0", "align left", ""));
    infoPanel.add(accountInfoPanel, "wrap");

    JButton retrieveSettingsButton = new JButton(strRes.getString("ui.retrieve.settings"));
    // Clicking refreshes the panel from the server rather than from the local settings
    // transaction.
    retrieveSettingsButton.addActionListener(event -> retrieveAccountSettings());
    panel.add(retrieveSettingsButton, "width min");
  }

  private void initSecuritySettingsPanel(JComponentBuilder<JPanel> securityPanel) {
    securityPanel.setLayout(new MigLayout("fillx, ins 0", "[fill]"));

    JComponentBuilder<JPanel> setupPanel = securityPanel.addPanelNoBorder("growx, wrap");
    setupPanel.setLayout(new MigLayout("ins 0", "[fill]", ""));

    // Both buttons open modal flows parented to the enclosing dialog found by getOwnerDialog.
    JButton changePasswordButton = new JButton(strRes.getString("ui.change.password"));
    changePasswordButton.addActionListener(event -> changePassword());
    setupPanel.add(changePasswordButton, "wrap");

    JButton changeKeyButton = new JButton(strRes.getString("ui.change.encryption.key"));
    changeKeyButton.addActionListener(event -> changeKey());
    setupPanel.add(changeKeyButton, "wrap");
  }

  /**
   * Reads the limit as a string of megabytes and converts it to bytes before formatting; for
   * example "2048" becomes 2048 * 1024 * 1024 = 2147483648 bytes, which BytesToSize then formats.
   * A missing setting shows the "unknown" text without any dialog.
   */
  private void displayAccountLimit() {
    String accountLimitStr = settings.getString(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey());

    if (accountLimitStr == null) {
      accountLimitStr = Shortcuts.$S("unknown");
    } else {
      try {
        long accountLimitInMB = Long.parseLong(accountLimitStr);
        // The product is computed in long arithmetic; inputs above Long.MAX_VALUE / 1048576, about
        // 8.8 million million MB, would overflow.
        long accountLimitInBytes = accountLimitInMB * 1024 * 1024;
        accountLimitStr = BytesToSize.format(accountLimitInBytes);
      } catch (NumberFormatException e) {
        // A non-numeric setting is reported in an error dialog parented to this page, after which
        // the limit falls back to the "unknown" text.
        JOptionPane.showMessageDialog(this,
            "Invalid current account size setting: " + accountLimitStr,
            Shortcuts.$S("Error"),
            JOptionPane.ERROR_MESSAGE);
        accountLimitStr = Shortcuts.$S("unknown");
      }
    }

    accountInfoPanel.setAccountLimit(accountLimitStr);
  }

  /**
   * Runs the server-side settings update as a remote task with a progress dialog that cannot be
   * cancelled. The starter issues a GET to /account/update-settings and hands the response body,
   * as a String, to the task runner.
   */
  private void retrieveAccountSettings() {
    new RemoteTaskRunner(restEndPoint, restTemplate, uiGraphics, strRes)
        .setDialogTitle(Shortcuts.$S("A_P_Updating_account_limit"))
        .setPopupLocation(this)
        .setCancelAllowed(false)
        .setRemoteTaskStarter(
            () -> restTemplate
                .getForObject(restEndPoint.getBaseUri() + "/account/update-settings", String.class)
        )
        .setResultHandler(new TaskResultHandler() {
          @Override
          public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result,
              int errorOrWarningCount) {
            // The cast expects this task's success result to be a RetrieveSettingsSuccess; any
            // other result type would throw ClassCastException.
            RetrieveSettingsSuccess retrieveSettingsDto = (RetrieveSettingsSuccess) result;
            // The event is posted before the panel fields are updated.
            eventBus.post(new SettingsRetrievedEvent());

            accountInfoPanel.setAccountName(retrieveSettingsDto.getAccountName());
            accountInfoPanel.setGroupName(retrieveSettingsDto.getGroupName());
            // Servers are shown as name:port; for example a name of host and port 443 gives
            // host:443.
            accountInfoPanel.setAccountServer(
                retrieveSettingsDto.getAccountServerName() + ":" + retrieveSettingsDto
                    .getAccountServerPort());
            accountInfoPanel.setStorageServer(
                retrieveSettingsDto.getStorageServerName() + ":" + retrieveSettingsDto
                    .getStorageServerPort());
            // The retrieved limit goes straight to BytesToSize.format, without the megabyte
            // conversion used in displayAccountLimit.
            accountInfoPanel.setAccountLimit(
                BytesToSize.format(retrieveSettingsDto.getAccountLimit()));

            // Returning AUTO leaves closing the progress dialog to the runner's automatic
            // strategy.
            return CloseStrategy.AUTO;
          }
        })
        .run();
  }

  /**
   * Finds the nearest enclosing JDialog; SwingUtilities returns null when the page is not inside
   * one, and that null is then passed to the change flows.
   */
  private JDialog getOwnerDialog() {
    return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
  }

  private void changePassword() {
    changePasswordFlow.beginAccountPasswordChangeFlow(getOwnerDialog());
  }

  private void changeKey() {
    changePasswordFlow.beginAccountKeyChangeFlow(getOwnerDialog());
  }

  /**
   * Only the account limit is refreshed on load; the other account fields come from the panel
   * factory at construction or from a settings retrieval.
   */
  @Override
  public void load() {
    displayAccountLimit();
  }

  @Override
  public void enableControls() {

  }

  /**
   * The page holds no editable settings, so there is nothing to save or validate.
   */
  @Override
  protected void saveContentsToUiModel() {

  }

  @Override
  protected void validateUiModel() {

  }

  /**
   * Static and synchronized, it captures all dependencies and returns a factory whose createPanel
   * builds a new page on each call; the page title is read from the string resource once, when the
   * factory is made.
   */
  public static synchronized OptionPanelFactory getFactory(
      AsyncRequestService asyncRequestService, UiSettingsTransaction settings, UiAccount account,
      RestEndPoint restEndPoint,
      RestTemplate restTemplate, EventBus eventBus,
      AccountInfoPanelFactory accountInfoPanelFactory, ChangePasswordFlow changePasswordFlow,
      UiGraphics uiGraphics, StringResource strRes) {
    return new AbstractOptionPageFactory(OptionPageId.BACKUP_ACCOUNT_PAGE, strRes.getString("ui.backup.account.page.title")) {
      @Override
      public BackupAccountPage createPanel() {
        return new BackupAccountPage(asyncRequestService, settings, account, restEndPoint, restTemplate,
            eventBus, accountInfoPanelFactory, changePasswordFlow, uiGraphics,  strRes);
      }
    };
  }
}
