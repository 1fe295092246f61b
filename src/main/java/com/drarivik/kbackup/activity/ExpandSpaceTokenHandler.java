/*
 * Handles the results of creating a payment token on the expand-space screen. A failure shows a
 * connection or card error, reports through access$3600 with 2 and a reason byte, and logs under
 * the pay feature. The start of paying, 24007, shows a progress dialog and reports 1 with reason
 * 0.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.PayResultInfoc;
import com.drarivik.kbackup.R;

final class ExpandSpaceTokenHandler extends Handler {
    final ExpandSpaceActivity2 activity;

    private ExpandSpaceTokenHandler(ExpandSpaceActivity2 activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    ExpandSpaceTokenHandler(ExpandSpaceActivity2 activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 24004:
                ExpandSpaceActivity2.access$3900(this.activity);
                this.activity.messageDialog.show(4, R.string.subscription_error_msg_unavailable_connection);
                this.activity.timeoutHandler.sendEmptyMessageDelayed(20001, 3000);
                // Reason 8 goes with the API-connection failure logged here, and 23 with the other
                // failure below.
                ExpandSpaceActivity2.access$3600(this.activity, (byte) 2, (byte) 8);
                KLog.error(KLogFeature.pay, "create token error APIConnection");
                return;
            case 24011:
                ExpandSpaceActivity2.access$3900(this.activity);
                this.activity.messageDialog.show(4, R.string.subscription_error_msg_unavailable_connection);
                this.activity.timeoutHandler.sendEmptyMessageDelayed(20001, 3000);
                ExpandSpaceActivity2.access$3600(this.activity, (byte) 2, (byte) 23);
                KLog.error(KLogFeature.pay, "create token error other");
                return;
            case 24007:
                this.activity.messageDialog.show(1, R.string.subscription_loading_msg_paying);
                ExpandSpaceActivity2.access$3600(this.activity, (byte) 1, (byte) 0);
                return;
            case 24016:
                ExpandSpaceActivity2.access$3900(this.activity);
                // PayResultInfoc reads the reason byte from the message. The same message then
                // goes to access$3800, which the payment handler also uses for 24005.
                byte failRemark = PayResultInfoc.parseFailCode(msg);
                ExpandSpaceActivity2.access$3600(this.activity, (byte) 2, failRemark);
                ExpandSpaceActivity2.access$3800(this.activity, msg);
                KLog.error(KLogFeature.pay, "create token error CardExcetion failRemark = " + failRemark);
                return;
            default:
                return;
        }
    }
}
