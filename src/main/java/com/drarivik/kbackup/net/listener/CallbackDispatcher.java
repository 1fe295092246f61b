/*
 * Wraps a TaskCallback so a TransferTask can be handed to it through dispatch. Instances come only
 * from wrap, because the constructor is private.
 */
package com.drarivik.kbackup.net.listener;

public final class CallbackDispatcher {

    private final TaskCallback callback;

    private CallbackDispatcher(final TaskCallback callback) {
        this.callback = callback;
    }

    public final void dispatch(final TransferTask task) {
        if (callback != null) {
            callback.onTask(task);
        }
    }

    /**
     * Returns null for a null callback, so callers must null-check the result before calling
     * dispatch.
     */
    public static CallbackDispatcher wrap(final TaskCallback callback) {
        if (callback == null) {
            return null;
        }

        return new CallbackDispatcher(callback);
    }

}
