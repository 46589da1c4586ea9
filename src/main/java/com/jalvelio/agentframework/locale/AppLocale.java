package com.jalvelio.agentframework.locale;

import java.util.Locale;

/**
 * The process-wide legacy locale with its brand and log/task message bundles.
 */
public final class AppLocale {

    private static final AppLocale CURRENT = new AppLocale(Locale.getDefault());

    private final MessageBundle brandBundle;
    private final MessageBundle logRes;

    private AppLocale(Locale locale) {
        this.brandBundle = new MessageBundle("com.jalvelio.agentframework.locale.brand", locale);
        this.logRes = new MessageBundle("com.jalvelio.agentframework.locale.logres", locale);
    }

    public static AppLocale getCurrent() {
        return CURRENT;
    }

    /** Brand values: brandLongName, homePage, contactEmail. */
    public MessageBundle getBrandBundle() {
        return brandBundle;
    }

    /** Log and task messages, e.g. TASK_Completed. */
    public MessageBundle getLogRes() {
        return logRes;
    }
}
