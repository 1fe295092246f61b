/*
 * Pairs a name, starting empty, with a long timestamp starting at 0, both read and written through
 * plain accessors.
 */
package com.drarivik.kbackup.backup;

public final class TimestampedName {
    private long timestamp = 0;
    private String name = "";

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
