/*
 * Broadcast receiver with an empty constructor whose onReceive takes no action on any intent.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

    public MmsReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
}
