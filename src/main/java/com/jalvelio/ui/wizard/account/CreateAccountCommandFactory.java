package com.jalvelio.ui.wizard.account;

import com.jalvelio.ui.proxy.UiProxyModelContext;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.util.Map;

/**
 * Makes the command that creates a backup account, or reconnects to an existing one, through the agent.
 */
public interface CreateAccountCommandFactory {

    /**
     * @param settings takes the settings the command changes; the caller commits it after a success
     * @param spSettingsEditable whether the user could edit the server settings (they stay editable afterwards)
     */
    CreateAccountCommand create(boolean reconnect, UiSettingsTransaction settings,
            UiProxyModelContext.ProxyModel proxyModel, AccountDetailsModel accountDetails, SpSettingsModel spSettings,
            boolean spSettingsEditable, Map<String, String> additionalInfo);
}
