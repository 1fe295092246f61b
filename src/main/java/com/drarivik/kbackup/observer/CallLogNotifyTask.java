/*
 * Delayed job that CallLogObserver2 posts after a change; when the owner has a context it reports
 * result code 256 to the owner's listener.
 */
package com.drarivik.kbackup.observer;

final class CallLogNotifyTask implements Runnable {
    final CallLogObserver2 owner;

    CallLogNotifyTask(CallLogObserver2 observer) {
        this.owner = observer;
    }

    @Override
    public final void run() {
        if (this.owner.context != null) {
            try {
                this.owner.listener.onResultCode(256);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
