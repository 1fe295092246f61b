/*
 * Plain data holder that adds a description, an enabled flag, a label and three int values (count,
 * priority, limit) to CloudItem; each field is read and written through its own getter and setter,
 * with no checks or side effects.
 */
package com.drarivik.kbackup.backup;

public final class FileDescriptor extends CloudItem {
    /**
     * Fields keep Java defaults (null, false, 0) until set, and the setters accept any value,
     * including null strings and negative numbers.
     */
    private String description;
    private boolean enabled;
    private String label;
    private int count;
    private int priority;
    private int limit;

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        description = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int value) {
        priority = value;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int value) {
        limit = value;
    }
}
