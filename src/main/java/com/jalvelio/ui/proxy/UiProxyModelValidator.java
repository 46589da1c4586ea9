/*
 * Checks a ProxyModel before it is saved. For the first rule it breaks, it throws a
 * ValidationException with a localized message, checking in this order: empty host, host form,
 * port, user name.
 */
package com.jalvelio.ui.proxy;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.proxy.UiProxyModelContext.ProxyModel;
import com.jalvelio.ui.validation.ValidationException;
import com.google.common.base.Strings;

import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** An enabled proxy needs a host name or address, a port from 1 to 65535 and, with authentication, a user name. */
@Component
public class UiProxyModelValidator {

    /**
     * Matches the whole string: either letters, digits, dot, underscore and hyphen, or a bracketed
     * run of hex digits, colons and dots. For example, proxy-1.lan and [::1] pass, and a host
     * containing a space fails.
     */
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9._\\-]+|\\[[0-9A-Fa-f:.]+]");

    private final StringResource strRes;

    @Autowired
    public UiProxyModelValidator(StringResource strRes) {
        this.strRes = strRes;
    }

    public void validate(ProxyModel proxy) throws ValidationException {
        if (!proxy.isEnabled()) {
            return;
        }
        String host = Strings.nullToEmpty(proxy.getHost()).trim();
        if (host.isEmpty()) {
            throw new ValidationException(strRes.getString("ui.proxy.validation.host.empty"));
        }
        if (!HOST.matcher(host).matches()) {
            throw new ValidationException(strRes.format("ui.proxy.validation.host.invalid", host));
        }
        // Port 0 also comes from an empty port field in UiProxyView.
        if (proxy.getPort() < 1 || proxy.getPort() > 65535) {
            throw new ValidationException(strRes.getString("ui.proxy.validation.port"));
        }
        if (proxy.isAuthentication() && Strings.nullToEmpty(proxy.getUsername()).trim().isEmpty()) {
            throw new ValidationException(strRes.getString("ui.proxy.validation.username.empty"));
        }
    }
}
