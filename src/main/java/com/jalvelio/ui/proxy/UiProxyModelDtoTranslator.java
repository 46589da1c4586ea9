package com.jalvelio.ui.proxy;

import com.jalvelio.ui.proxy.UiProxyModelContext.ProxyModel;
import com.google.common.base.Strings;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Between the proxy model of the GUI and the proxy DTO of the agent: no authentication = null user name and password;
 * a user name with a null password = the password the agent keeps (it does not send it).
 */
@Component
public class UiProxyModelDtoTranslator {

    @Nullable
    public com.jalvelio.dto.proxy.ProxyModel translateToDto(@Nullable ProxyModel model) {
        if (model == null) {
            return null;
        }
        boolean authentication = model.isAuthentication();
        return new com.jalvelio.dto.proxy.ProxyModel(model.isEnabled(), Strings.nullToEmpty(model.getHost()).trim(),
                model.getPort(), authentication ? Strings.nullToEmpty(model.getUsername()).trim() : null,
                authentication ? model.getPassword() : null);
    }

    public ProxyModel translateFromDto(com.jalvelio.dto.proxy.ProxyModel dto) {
        return new ProxyModel(dto.isEnabled(), Strings.nullToEmpty(dto.getHost()), dto.getPort(), dto.getUsername() != null,
                Strings.nullToEmpty(dto.getUsername()), dto.getPassword());
    }
}
