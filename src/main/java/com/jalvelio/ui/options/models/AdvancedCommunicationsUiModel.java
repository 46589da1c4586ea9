/*
 * Loads a proxy model from a REST endpoint on first use, validates it on request, and writes it
 * back only if it was modified. The cached proxy is shared by proxyModel, validate and commit.
 * validate does nothing until proxyModel has loaded it, and commit clears it, so the next
 * proxyModel call fetches fresh data.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.ui.proxy.UiProxyModelContext;
import com.jalvelio.ui.proxy.UiProxyModelRestEndPoint;
import com.jalvelio.ui.proxy.UiProxyModelValidator;
import com.jalvelio.ui.validation.ValidationException;

public class AdvancedCommunicationsUiModel implements UiProxyModelContext {
    private final UiProxyModelRestEndPoint uiProxyModelRestEndPoint;
    private final UiProxyModelValidator uiProxyModelValidator;
    private ProxyModel proxy;

    public ProxyModel proxyModel() {
        if (proxy == null) {
            proxy = uiProxyModelRestEndPoint.get();
        }
        return proxy;
    }

    public AdvancedCommunicationsUiModel(UiProxyModelRestEndPoint uiProxyModelRestEndPoint, UiProxyModelValidator uiProxyModelValidator) {
        this.uiProxyModelRestEndPoint = uiProxyModelRestEndPoint;
        this.uiProxyModelValidator = uiProxyModelValidator;
    }

    public void commit() {
        if (proxy != null) {
            // An unmodified proxy is not sent, but it is still dropped from the cache below.
            if (proxy.isModified()) {
                uiProxyModelRestEndPoint.put(proxy);
            }
            proxy = null;
        }
    }

    public void validate() throws ValidationException {
        if (proxy != null) {
            uiProxyModelValidator.validate(proxy);
        }
    }
}
