package com.jalvelio.ui.wizard.account;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiUtilities;
import com.jalvelio.ui.proxy.UiProxyModelContext.ProxyModel;
import com.jalvelio.ui.proxy.UiProxyModelRestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.eventbus.EventBus;

import java.awt.Component;
import java.awt.Window;
import java.util.Collections;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Opens the wizard of the setup and account wizard actions. Finish runs the {@link CreateAccountCommand} with the
 * agent's current proxy settings; after a success it commits the settings the command changed, posts the action's
 * event and closes; after an error the wizard stays open with the error.
 */
@org.springframework.stereotype.Component
public class AccountWizardService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountWizardService.class);

    private final CreateAccountCommandFactory commandFactory;
    private final ConnectedUiSettings settings;
    private final UiProxyModelRestEndPoint proxyEndPoint;
    private final AsyncRequestService asyncRequestService;
    private final EventBus eventBus;
    private final StringResource strRes;

    @Autowired
    AccountWizardService(CreateAccountCommandFactory commandFactory, ConnectedUiSettings settings,
            UiProxyModelRestEndPoint proxyEndPoint, AsyncRequestService asyncRequestService, EventBus eventBus,
            StringResource strRes) {
        this.commandFactory = commandFactory;
        this.settings = settings;
        this.proxyEndPoint = proxyEndPoint;
        this.asyncRequestService = asyncRequestService;
        this.eventBus = eventBus;
        this.strRes = strRes;
    }

    /**
     * Reads the agent's proxy settings, then shows the wizard over the window of the source (call on the EDT).
     *
     * @param completedEvent posted on the EDT when the wizard has connected the agent to an account
     */
    public void open(Component source, String title, Object completedEvent) {
        Window owner = source == null ? null : UiUtilities.getWindowAncestor(source);
        asyncRequestService.doRequestForObject(proxyEndPoint::get,
                proxy -> new AccountWizardDialog(owner, title, strRes,
                        (wizard, reconnect, account, server) -> finish(wizard, reconnect, account, server, proxy,
                                completedEvent)).setVisible(true),
                failure -> JOptionPane.showMessageDialog(owner,
                        strRes.format("ui.wizard.account.open.failed", failure.getMessage()), title,
                        JOptionPane.ERROR_MESSAGE));
    }

    private void finish(AccountWizardDialog wizard, boolean reconnect, AccountDetailsModel account,
            SpSettingsModel server, ProxyModel proxy, Object completedEvent) {
        UiSettingsTransaction transaction = settings.beginTransaction();
        // The server fields of this wizard are always editable.
        CreateAccountCommand command = commandFactory.create(reconnect, transaction, proxy, account, server, true,
                Collections.emptyMap());
        LOGGER.info("{}: {}", wizard.getTitle(), command);
        CreateAccountResult result = command.invoke(wizard);
        LOGGER.info("{}: {}", wizard.getTitle(), result);
        if (result == null) {
            wizard.showError(strRes.getString("ui.wizard.account.failed.unknown"));
        } else if (!result.isSuccess()) {
            wizard.showError(strRes.format("ui.wizard.account.failed", String.valueOf(result.getExitCode())));
        } else {
            Runnable done = () -> {
                eventBus.post(completedEvent);
                wizard.dispose();
            };
            asyncRequestService.commandChain(transaction::commit).withSuccessHandler(done).withFailureHandler(t -> {
                LOGGER.warn("The settings of the new account were not saved", t);
                JOptionPane.showMessageDialog(wizard, strRes.format("ui.wizard.account.settings.failed", t.getMessage()),
                        wizard.getTitle(), JOptionPane.WARNING_MESSAGE);
                done.run();
            }).start();
        }
    }
}
