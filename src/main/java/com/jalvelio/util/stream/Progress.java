package com.jalvelio.util.stream;

/**
 * Mutable progress (position of maximum, plus a message); written by a worker thread, read by the UI.
 */
public class Progress {

    private long maximum;
    private long position;
    private String message;

    public synchronized void reset(long maximum) {
        this.maximum = maximum;
        this.position = 0;
    }

    public synchronized void update(long position) {
        this.position = position;
    }

    public synchronized void setMessage(String message) {
        this.message = message;
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized long getMaximum() {
        return maximum;
    }
}
