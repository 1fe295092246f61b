/*
 * Holds one server-reported key with its numeric status. parseDeleteResults fills it from each
 * data entry and treats status 0 as success and any other value as failure.
 */
package com.drarivik.kbackup.net;

public final class KeyStatus {
    private String key;
    private int status;

    public final boolean isSuccess() {
        return status == 0;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(final String key) {
        this.key = key;
    }

    public final void setStatus(final int status) {
        this.status = status;
    }
}
