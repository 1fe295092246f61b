/*
 * Finishes the owning user activity whenever a broadcast reaches this receiver; the intent's
 * action and extras are not read.
 */
package com.drarivik.kbackup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UserBaseFinishReceiver extends BroadcastReceiver {
    final UserBaseActivity activity;

    UserBaseFinishReceiver(UserBaseActivity userBaseActivity) {
        this.activity = userBaseActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }
}
