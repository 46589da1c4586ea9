package com.jalvelio.ui.log;

/** Asks the Log tab to show the log of one task: its kind (the log name's prefix) and time. */
public abstract class ViewLogEvent {

    private final String prefix;
    private final long time;
    private final boolean activationRequested;

    /**
     * The prefix and time together name one log file, as in <prefix>_<time>.log. Subclasses supply
     * the task kind.
     */
    protected ViewLogEvent(String prefix, long time, boolean activationRequested) {
        this.prefix = prefix;
        this.time = time;
        this.activationRequested = activationRequested;
    }

    public String getPrefix() {
        return prefix;
    }

    /** The task's time (epoch ms), the {@code <time>} of {@code <prefix>_<time>.log}. */
    public long getTime() {
        return time;
    }

    /** Whether the Log tab is to be brought to the front. */
    public boolean isActivationRequested() {
        return activationRequested;
    }
}
