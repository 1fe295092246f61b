/*
 * Forwards every broadcast it receives to the watcher's current listener.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到系统对话框关闭的广播时通知 SystemDialogWatcher 的监听者
 */
final class SystemDialogReceiver extends BroadcastReceiver {
    private final SystemDialogWatcher watcher;

    SystemDialogReceiver(SystemDialogWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read on each broadcast, so a null one makes the broadcast a no-op.
        if (watcher.listener != null) {
            watcher.listener.onSystemDialogClosed();
        }
    }
}
