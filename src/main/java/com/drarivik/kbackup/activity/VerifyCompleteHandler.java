/*
 * Turns message 100001 into a broadcast with the action "action_user_user_info_change", sent from
 * the verify-complete activity. Every other code is ignored, and super.handleMessage is not
 * called.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class VerifyCompleteHandler extends Handler {
    final VerifyCompleteActivity activity;

    private VerifyCompleteHandler(VerifyCompleteActivity verifyCompleteActivity) {
        this.activity = verifyCompleteActivity;
    }

    VerifyCompleteHandler(VerifyCompleteActivity verifyCompleteActivity, byte b) {
        this(verifyCompleteActivity);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 100001:
                Intent intent = new Intent();
                // The intent carries only an action, so receivers of it get no extras.
                intent.setAction("action_user_user_info_change");
                this.activity.sendBroadcast(intent);
                return;
            default:
                return;
        }
    }
}
