package com.jalvelio.ui.proxy;

import com.jalvelio.common.StringResource;

import java.awt.Component;

/**
 * The "Proxy server" section: {@link #load()} shows the context's model, {@link #saveToUiModel()} puts the edits
 * back into it. The view registers itself when it is created.
 */
public class UiProxyViewController {

    private final UiProxyModelContext context;
    private UiProxyView view;

    public UiProxyViewController(StringResource strRes, UiProxyModelContext context) {
        this.context = context;
    }

    void setView(UiProxyView view) {
        this.view = view;
    }

    public Component getView() {
        return view;
    }

    public void load() {
        view.showModel(context.proxyModel());
    }

    public void saveToUiModel() {
        view.storeModel(context.proxyModel());
    }
}
