/*
 * Tracks an external slim operation through two broadcasts, comparing action names without regard
 * to case. The start action sets the static slimming flag. The finish action clears the flag,
 * imports the slim compression setting for "camera" into PictureCompressionConfigHandler and then
 * notifies the registered SlimCallback.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.PictureCompressionConfigHandler;

public class SlimReceiver extends BroadcastReceiver {
    public static boolean slimming = false;
    /**
     * Only one callback is held; setCallback replaces any earlier one, and clearCallback drops it.
     */
    public static SlimCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.drarivik.kbackup.ACTION_CM_SLIM".equalsIgnoreCase(intent.getAction())) {
            slimming = false;
            PictureCompressionConfigHandler.getInstance(KBackupApplication.getInstance())
                    .importSlimCompression("camera");
            if (callback != null) {
                callback.onSlimFinished();
            }
        } else if ("com.drarivik.kbackup.ACTION_CM_SLIM_START".equalsIgnoreCase(intent.getAction())) {
            slimming = true;

        }

    }


    public static boolean isSlimming() {
        return slimming;
    }

    public static void setCallback(SlimCallback callback) {
        SlimReceiver.callback = callback;
    }

    public static void clearCallback() {
        SlimReceiver.callback = null;
    }
}
