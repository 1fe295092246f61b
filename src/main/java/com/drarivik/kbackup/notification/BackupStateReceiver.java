/*
 * Receives the alarm broadcast registered by BackupNotifier.start and runs the notifier's reminder
 * check, but only while the notifier's engine is set and running.
 */
package com.drarivik.kbackup.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

final class BackupStateReceiver extends BroadcastReceiver {
    final BackupNotifier owner;

    BackupStateReceiver(BackupNotifier notifier) {
       super();
       owner = notifier;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A RemoteException from isRunning or onDataChanged is printed and dropped.
        try {
            if (owner.engine != null && owner.engine.isRunning()) {
                owner.onDataChanged(1);// 触发BackupNotifier的数据变化检查
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
}
