/*
 * Carries out the web payment screen's actions. Small codes come from its page and larger ones
 * from login and check-in work. Codes 1 to 7 cover a timeout, leaving the page, back navigation
 * around a payment, and the mission dialog. Codes 100001 to 120003 cover check-in, the token
 * request and login results.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;

final class ExpandSpaceWebHandler extends Handler {
    final ExpandSpaceWebActivity activity;

    private ExpandSpaceWebHandler(ExpandSpaceWebActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    ExpandSpaceWebHandler(ExpandSpaceWebActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent broadcast;
        switch (msg.what) {
            case 1:
                KLog.error(KLogFeature.pay, "network time out");
                this.activity.showErrorPage();
                this.activity.reportAction((byte) 26);
                return;
            case 3:
                // exitType is set and the current URL saved before finish, while the activity
                // still holds its page.
                this.activity.exitType = 2;
                this.activity.saveBackUrl(this.activity.currentUrl());
                this.activity.finish();
                return;
            case 4:
                // Back navigation is off from the page's begin until its fail (6) or success (5).
                this.activity.setCanGoBack(false);
                return;
            case 5:
                this.activity.setCanGoBack(true);
                this.activity.startLogin();
                this.activity.showLoading();
                return;
            case 6:
                this.activity.setCanGoBack(true);
                return;
            case 7:
                // The page's select call offers the missions: their welcome dialog's confirm
                // opens MissionActivity.
                BackupPromptDialogFragment.newInstance(this.activity.getSupportFragmentManager())
                        .showWithArgs(1044, new Bundle());
                return;
            case 100001:
                // Other screens are told that user info changed before onCheckinDone runs.
                broadcast = new Intent("action_user_user_info_change");
                this.activity.sendBroadcast(broadcast);
                this.activity.onCheckinDone();
                return;
            case 120001:
                this.activity.requestAccessToken();
                return;
            case 120002:
                // The data bundle goes to onAccessTokenReceived unchanged, while 120003 instead
                // passes arg1 as the error code.
                this.activity.onAccessTokenReceived(msg.getData());
                return;
            case 120003:
                int errorCode = msg.arg1;
                this.activity.reportLoginFailure(errorCode);
                return;
            default:
                return;
        }
    }
}
