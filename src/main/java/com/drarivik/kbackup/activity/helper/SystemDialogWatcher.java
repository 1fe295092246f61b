/*
 * Manages a broadcast receiver for Intent.ACTION_CLOSE_SYSTEM_DIALOGS on the given context. The
 * receiver is built with a reference to this watcher, and the listener is kept in a
 * package-visible field next to it.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听系统对话框关闭的广播。
 */
public final class SystemDialogWatcher {
    private IntentFilter filter;
    private SystemDialogReceiver receiver;
    DialogCloseListener listener;
    public Context context;

    public SystemDialogWatcher(Context aContext) {
        context = aContext;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new SystemDialogReceiver(this);
    }

    public final void setListener(DialogCloseListener aListener) {
        listener = aListener;
    }

    /**
     * register and unregister must be paired on the same context; Android throws
     * IllegalArgumentException when unregistering a receiver that was never registered.
     */
    public final void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
