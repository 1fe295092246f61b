/*
 * Handles a tap on the network-change notification by flagging its extras as coming from a
 * notification click. If the app already has activities, it opens NetworkChangeWarningActivity
 * with those extras. Otherwise it launches StartActivity in a new task carrying them.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.NetworkChangeWarningActivity;
import com.drarivik.kbackup.activity.StartActivity;

public class NetworkChangeNotificationClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int activityCount = KBackupApplication
                .getInstance().getActivityNumber();
        // A null intent gets an empty bundle, but an intent without extras yields null and nothing
        // is started.
        Bundle bundle = intent == null ? new Bundle() : intent.getExtras();
        if (bundle != null) {
            bundle.putBoolean("extra_key_from_notification_clicked", true);
            if (activityCount > 0) {
                NetworkChangeWarningActivity.start(context, bundle);
            } else {
                Intent startLaunchIntent = new Intent(context, StartActivity.class);
                startLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startLaunchIntent.putExtras(bundle);
                context.startActivity(startLaunchIntent);
            }
        }
    }
}
