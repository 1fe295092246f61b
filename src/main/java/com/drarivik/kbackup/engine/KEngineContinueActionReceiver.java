/*
 * Broadcast receiver that resumes a paused backup on the engine. It first hands the intent's
 * extras to the engine and then dispatches on the action string. After a successful resume it
 * records which choice was made in GoOnReporter and reports it.
 */
package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.kbackup.BmKInfoc.GoOnReporter;

class KEngineContinueActionReceiver extends BroadcastReceiver {
    final /* synthetic */ KBackupEngine engine;

    KEngineContinueActionReceiver(KBackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read before the action is checked, so every broadcast reaching this receiver
        // goes through readIntentExtras, including ones whose action matches neither branch.
        this.engine.readIntentExtras(intent);
        String action = intent.getAction();
        try {
            // The wifi action records reporter action 2 and the "now" action records 1; a null,
            // empty or other action does nothing further.
            if (!TextUtils.isEmpty(action) && action.equals("com.drarivik.kbackup.ACTION_WIFI_GONO")) {
                this.engine.continueOnWifi();
                GoOnReporter.getInstance().setAction((byte) 2);
                GoOnReporter.getInstance().report();
            } else if (!TextUtils.isEmpty(action) && action.equals("com.drarivik.kbackup.ACTION_NOW_GONO")) {
                this.engine.continueNow();
                GoOnReporter.getInstance().setAction((byte) 1);
                GoOnReporter.getInstance().report();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
