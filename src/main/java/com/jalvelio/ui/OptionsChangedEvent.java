package com.jalvelio.ui;

/** Posted on the EventBus when settings may have changed (options dialog closed, backup or account wizard done). */
public enum OptionsChangedEvent {
    /**
     * A single shared instance, since the event carries no data.
     */
    INSTANCE
}
