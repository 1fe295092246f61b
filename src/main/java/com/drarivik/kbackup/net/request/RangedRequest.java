/*
 * Task describing a ranged transfer of a remote path. It holds a start/end range, fallback URLs, a
 * key, optional encryption and a ValueHolder result kept apart from the inherited one.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.kbackup.net.listener.TaskCallback;

public final class RangedRequest<T> extends AbstractTask<T> {

    private long[] range;
    private String remotePath;
    private String[] fallbackUrls;
    private String key;
    private EncryptionSpec encryption;
    private ValueHolder<?> result2;

    public RangedRequest() {

    }

    /**
     * The byte argument is ignored; this builds a request with null fallback URLs and no callback.
     */
    public RangedRequest(final byte unused) {
        this(null, null);
    }

    public RangedRequest(final String[] fallbackUrls, final TaskCallback callback) {
        this.fallbackUrls = fallbackUrls;
        this.callback = callback;
    }

    public final long[] getRange() {
        // Returns a copy so callers cannot alter the stored range; returns null if setRange was
        // never called.
        return (range == null ? null : range.clone());
    }

    public final void setRange(final long start, final long end) {
        // Index 0 holds start and index 1 holds end, so setRange(0, 4095) yields {0, 4095}; both
        // values are stored as given.
        range = new long[] { start, end };
    }

    public final String getRemotePath() {
        return remotePath;
    }

    public final void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public final String[] getFallbackUrls() {
        return fallbackUrls;
    }

    public final void setKey(final String key) {
        this.key = key;
    }

    public final EncryptionSpec getEncryption() {
        return encryption;
    }

    public final void setEncryption(final EncryptionSpec encryption) {
        this.encryption = encryption;
    }

    public final ValueHolder<?> getResult2() {
        return result2;
    }

    /**
     * Stores into result2, not the inherited result that getResult returns; read it back with
     * getResult2.
     */
    public final void setResult(final ValueHolder<?> result) {
        this.result2 = result;
    }
}
