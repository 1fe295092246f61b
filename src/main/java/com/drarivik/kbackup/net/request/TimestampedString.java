/*
 * String ValueHolder that also carries a timestamp, fixed at construction and never changed.
 */
package com.drarivik.kbackup.net.request;

public final class TimestampedString extends ValueHolder<String> {

    private final long timestamp;

    public TimestampedString(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

}
