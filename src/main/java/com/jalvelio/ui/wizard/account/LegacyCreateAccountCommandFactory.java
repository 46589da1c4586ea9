/*
 * Spring component that receives the shared collaborators by constructor injection: string
 * resources, the proxy DTO translator, the RestTemplate, the REST endpoint, the storage-platform
 * setting and UI graphics. Each create call combines them with the per-attempt wizard state it is
 * given into a new LegacyCreateAccountCommand. The injected objects are the only state that
 * different commands share. create passes its arguments through without checking them.
 */
package com.jalvelio.ui.wizard.account;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.proxy.UiProxyModelContext;
import com.jalvelio.ui.proxy.UiProxyModelDtoTranslator;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.EditStoragePlatformSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Factory for {@link LegacyCreateAccountCommand}.
 */
@Component
class LegacyCreateAccountCommandFactory implements CreateAccountCommandFactory
{
    private final StringResource strRes;
    private final UiProxyModelDtoTranslator uiProxyModelDtoTranslator;
    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final EditStoragePlatformSetting editStoragePlatformSetting;
    private final UiGraphics uiGraphics;

    /**
     * Spring supplies every dependency through this constructor. Each one is stored as a final
     * field and reused by every command this factory creates.
     */
    @Autowired
    LegacyCreateAccountCommandFactory(
					final StringResource strRes,
					final UiProxyModelDtoTranslator uiProxyModelDtoTranslator,
					final RestTemplate restTemplate,
					final RestEndPoint restEndPoint,
					final EditStoragePlatformSetting editStoragePlatformSetting,
					final UiGraphics uiGraphics)
    {
        this.strRes = strRes;
        this.uiProxyModelDtoTranslator = uiProxyModelDtoTranslator;
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.editStoragePlatformSetting = editStoragePlatformSetting;
        this.uiGraphics = uiGraphics;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateAccountCommand create(final boolean reconnect,
                                       final UiSettingsTransaction settings,
                                       final UiProxyModelContext.ProxyModel proxyModel,
                                       final AccountDetailsModel accountDetails,
                                       final SpSettingsModel spSettings,
                                       final boolean spSettingsEditable,
                                       final Map<String, String> additionalInfo)
    {
        // The argument order must match the command's constructor. The two booleans, reconnect and
        // spSettingsEditable, would still compile if swapped, so they are easy to misplace.
        return new LegacyCreateAccountCommand(this.strRes, this.uiProxyModelDtoTranslator, reconnect, accountDetails,
                                              spSettings, spSettingsEditable, additionalInfo,
                                              this.restTemplate, this.restEndPoint, settings, proxyModel,
                                              this.editStoragePlatformSetting, this.uiGraphics);
    }
}
