/*
 * Turns message 100001 into a broadcast with the action "action_user_user_info_change", sent from
 * the 1G verify-complete activity. Every other code is ignored, and super.handleMessage is not
 * called.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class VerifyCompleteHas1GHandler extends Handler {
    final VerifyCompleteHas1GActivity activity;

    private VerifyCompleteHas1GHandler(VerifyCompleteHas1GActivity verifyCompleteHas1GActivity) {
        this.activity = verifyCompleteHas1GActivity;
    }

    VerifyCompleteHas1GHandler(VerifyCompleteHas1GActivity verifyCompleteHas1GActivity, byte b) {
        this(verifyCompleteHas1GActivity);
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
