/*
 * Mutable record of one transfer, keyed by an id fixed at construction. It holds a numeric state,
 * a buffer size and a decryption status that callers read and update through accessors.
 */
package com.drarivik.kbackup.net.listener;

import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.utils.PictureUtils.DecryptStatus;

public final class TransferTask {

    /**
     * State stays -1 until setState is called, and no values are checked here.
     */
    protected int state = -1;
    protected long id;
    /**
     * Buffer size defaults to 64, and setBufferSize accepts any int, including zero or negatives.
     */
    protected int bufferSize = 64;

    private HttpResponse2 worker = null;

    private DecryptStatus decryptStatus;

    public TransferTask(long id) {
        this.id = id;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final long getId() {
        return id;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public final DecryptStatus getDecryptStatus() {
        return decryptStatus;
    }

    public final void setDecryptStatus(DecryptStatus decryptStatus) {
        this.decryptStatus = decryptStatus;
    }

}
