/*
 * Base session whose state reads 1 after construction, because the initializer's 0 is set before
 * the constructor body runs.
 */
package com.drarivik.kbackup.net.transfer2;

public abstract class TransferSession {
    public int state;

    {
        this.state = 0;
    }

    public TransferSession() {
        this.state = 1;
    }
}
