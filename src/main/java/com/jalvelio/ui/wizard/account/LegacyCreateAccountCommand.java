/*
 * Builds a ConnectAccountRequest from the wizard's account and storage-platform models and runs it
 * as a remote task through a RemoteTaskRunner dialog. The request is posted to the create endpoint
 * or the reconnect endpoint, depending on the reconnect flag. The runner's result handler turns
 * the outcome into a CreateAccountResult, stored in an AtomicReference that invoke reads after
 * run() returns. On success, the storage-platform editable setting is also written. A failed
 * write, or any reported error or warning, keeps the dialog open instead of closing it.
 */
package com.jalvelio.ui.wizard.account;

import com.jalvelio.agentconsole.tasks.RemoteTaskRunner;
import com.jalvelio.agentconsole.tasks.TaskResultHandler;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.ConnectAccountSuccess;
import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.dto.web.ConnectAccountRequest;
import com.jalvelio.dto.web.Extra;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.proxy.UiProxyModelContext;
import com.jalvelio.ui.proxy.UiProxyModelDtoTranslator;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.EditStoragePlatformSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.primitives.Ints;

import java.awt.Component;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Creates or reconnects a backup account by running a remote task.
 */
class LegacyCreateAccountCommand implements CreateAccountCommand
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LegacyCreateAccountCommand.class);
    /**
     * Exit code put into the result when the error handler is called with no TaskErrorResult, so
     * the caller still receives an error result.
     */
    private static final int COMMS_ERRORS = -6;
    /**
     * Selects both the endpoint path and the dialog title in invoke.
     */
    private final boolean reconnect;
    private final StringResource strRes;
    private final AccountDetailsModel accountSettings;
    private final SpSettingsModel spSettings;
    /**
     * When true, a successful task also writes true to the editable storage-platform setting. When
     * false, that setting is not touched.
     */
    private final boolean spSettingsEditable;
    /**
     * Each entry is sent as one name/value Extra on the request.
     */
    private final Map<String, String> additionalInfo;
    private final EditStoragePlatformSetting editStoragePlatformSetting;
    private final UiProxyModelDtoTranslator dtoTranslator;
    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final UiSettingsTransaction settings;
    private final UiGraphics uiGraphics;
    private final UiProxyModelContext.ProxyModel proxyModel;

    LegacyCreateAccountCommand(final StringResource strRes,
                               final UiProxyModelDtoTranslator dtoTranslator,
                               final boolean reconnect,
                               final AccountDetailsModel accountSettings,
                               final SpSettingsModel spSettings,
                               final boolean spSettingsEditable,
                               final Map<String, String> additionalInfo,
                               final RestTemplate restTemplate,
                               final RestEndPoint restEndPoint,
                               final UiSettingsTransaction settings,
                               final UiProxyModelContext.ProxyModel proxyModel,
                               final EditStoragePlatformSetting editStoragePlatformSetting,
                               final UiGraphics uiGraphics)
    {
        this.dtoTranslator = dtoTranslator;
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.settings = settings;
        this.proxyModel = proxyModel;
        this.reconnect = reconnect;
        this.strRes = strRes;
        this.accountSettings = accountSettings;
        this.spSettings = spSettings;
        this.spSettingsEditable = spSettingsEditable;
        this.additionalInfo = additionalInfo;
        this.editStoragePlatformSetting = editStoragePlatformSetting;
        this.uiGraphics = uiGraphics;
    }

    @Override
    public boolean isReconnect()
    {
        return this.reconnect;
    }

    /**
     * Returns true when nothing needed writing or the write worked. Any exception from the write
     * is logged and returned as false instead of being thrown. A failed save therefore only keeps
     * the dialog open; it never replaces the success result already stored.
     */
    private boolean saveSpEditableSetting()
    {
        if (!this.spSettingsEditable)
        {
            return true; // success
        }

        try
        {
            this.editStoragePlatformSetting.setValue(this.settings, true);
            return true;
        }
        catch (final Exception ex)
        {
            LOGGER.warn("Failed to save 'server.settings.changeable' setting.", ex);
            return false;
        }
    }

    @Override
    public CreateAccountResult invoke(Component parent)
    {
        final RemoteTaskRunner runner = new RemoteTaskRunner(this.restEndPoint, this.restTemplate, this.uiGraphics, this.strRes)
                .setPopupLocation(parent)
                .setCancelAllowed(false);
        final ConnectAccountRequest request = new ConnectAccountRequest();
        // Host and port are divided by a ':' char
        final int portSeparatorIndex = spSettings.getAccountServerName().indexOf(':');
        if (portSeparatorIndex >= 0)
        {
            request.setServerName(spSettings.getAccountServerName().substring(0, portSeparatorIndex));
            // Examples: "host:" and "host:abc" leave port text that Ints.tryParse maps to null, so
            // the port is 443. "a:b:c" also gets 443, because "b:c" does not parse.
            final String portText = spSettings.getAccountServerName().substring(portSeparatorIndex + 1);
            // An unparsable port falls back to the default.
            request.setServerPort(Optional.ofNullable(Ints.tryParse(portText)).orElse(443));
        }
        else
        {
            request.setServerName(spSettings.getAccountServerName());
            // With no ':' the whole value is the host, and the same default port is used as for an
            // unparsable port.
            request.setServerPort(443);
        }
        request.setGroupName(spSettings.getBackupGroupName());
        request.setGroupCreateKey(new String(spSettings.getBackupGroupCreateKey()));

        request.setAccountName(accountSettings.getAccountName());
        request.setAccountPassword(new String(accountSettings.getPassword()));
        request.setAccountEncryptionKey(new String(accountSettings.getEncryptionKey()));

        if (!additionalInfo.isEmpty())
        {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet())
            {
                final Extra extra = new Extra();
                extra.setName(entry.getKey());
                extra.setValue(entry.getValue());
                // Extras are added to the request's own list from getExtra(), so they travel with
                // the request posted below.
                request.getExtra().add(extra);
            }
        }
        // The proxy model is translated when invoke runs, so the request carries the proxy
        // settings as they are at that moment.
        request.setProxy(this.dtoTranslator.translateToDto(this.proxyModel));
        // Both branches post the same request; only the path and the dialog title differ. The
        // lambda is handed to the runner and runs when the runner starts the task, not here.
        if (!this.reconnect)
        {
            runner.setDialogTitle(this.strRes.getString("ui.wizard.backup.account.create"))
                    .setRemoteTaskStarter(() -> this.restTemplate.postForObject(this.restEndPoint.getBaseUri() +
                            "/account/create", request, String.class));
        }
        else
        {
            runner.setDialogTitle(this.strRes.getString("ui.wizard.backup.account.verify"))
                    .setRemoteTaskStarter(() -> this.restTemplate.postForObject(this.restEndPoint.getBaseUri() +
                            "/account/reconnect", request, String.class));
        }
        // If neither handler has run by the time run() returns, invoke returns null.
        final AtomicReference<CreateAccountResult> resultOut = new AtomicReference<>();
        runner.setResultHandler(new TaskResultHandler()
        {
            @Override
            public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount)
            {
                // The cast assumes both endpoints report a ConnectAccountSuccess; any other
                // success type throws ClassCastException here.
                final ConnectAccountSuccess success = (ConnectAccountSuccess)result;
                resultOut.set(CreateAccountResult.success(success.getAccountLimit(), success.isAccountRegistered()));
                // saveSpEditableSetting is the left operand of &&, so it runs on every success.
                // The dialog closes automatically only when that save worked and the task reported
                // no errors or warnings.
                return saveSpEditableSetting() && errorOrWarningCount == 0 ? CloseStrategy.AUTO : CloseStrategy.KEEP;
            }
            @Override
            public void handleError(String trackingId, TaskErrorResult error)
            {
                // A null error is mapped to COMMS_ERRORS; otherwise the task's own exit code is
                // passed on.
                if (error != null)
                {
                    resultOut.set(CreateAccountResult.error(error.getExitCode()));
                }
                else
                {
                    resultOut.set(CreateAccountResult.error(COMMS_ERRORS));
                }
            }
        });
        runner.run();
        return resultOut.get();
    }

    @Override
    public String toString()
    {
        // Shows only the per-attempt inputs and leaves out the REST, proxy, settings and UI
        // collaborators.
        return "CreateAccountCommand{" +
                       "reconnect=" + reconnect +
                       ", accountSettings=" + accountSettings +
                       ", spSettings=" + spSettings +
                       ", spSettingsEditable=" + spSettingsEditable +
                       ", additionalInfo=" + additionalInfo +
                       '}';
    }
}
