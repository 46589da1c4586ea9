/*
 * Empty event type with a public no-argument constructor; it carries no data.
 */
package com.jalvelio.ui.options.events;

class StreamingBackupChangedEvent {
    public StreamingBackupChangedEvent() {
    }
}
