/*
 * Notified by SlimReceiver once its finish broadcast has been handled.
 */
package com.drarivik.kbackup.receiver;

public interface SlimCallback {
    public void onSlimFinished();
}
