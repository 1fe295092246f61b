/*
 * Turns payment results into dialog states on the expand-space screen. Every message first goes
 * through access$3900 and the activity's handlePaymentMessage. Then, depending on the code, a
 * dialog is shown and a delayed message is queued on timeoutHandler: 24009 after success, or 20001
 * after an error. This handler hides the dialog on 20001 and finishes the screen on 24009.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;

final class ExpandSpacePaymentHandler extends CacheClearHandler {
    final ExpandSpaceActivity2 activity;

    private ExpandSpacePaymentHandler(ExpandSpaceActivity2 expandSpaceActivity2) {
        this.activity = expandSpaceActivity2;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    ExpandSpacePaymentHandler(ExpandSpaceActivity2 expandSpaceActivity2, byte unused) {
        this(expandSpaceActivity2);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ExpandSpaceActivity2.access$3900(this.activity);
        this.activity.handlePaymentMessage(msg);
        switch (msg.what) {
            case 24001:
                Intent broadIntent = new Intent();
                // Sent before the dialog shows, so listeners of this action can refresh user
                // details at once.
                broadIntent.setAction("action_user_user_info_change");
                this.activity.sendBroadcast(broadIntent);
                this.activity.messageDialog.show(3, R.string.update_cloud_loading_pay_ok);
                // The success dialog stays up for 3000 ms before 24009 is delivered.
                this.activity.timeoutHandler.sendEmptyMessageDelayed(24009, 3000);
                return;
            case 24002:
            case 24003:
                this.activity.messageDialog.show(4, R.string.update_cloud_loading_pay_net_error);
                this.activity.timeoutHandler.sendEmptyMessageDelayed(20001, 3000);
                return;
            case 24004:
            case 24011:
                this.activity.messageDialog.show(4, R.string.subscription_error_msg_unavailable_connection);
                this.activity.timeoutHandler.sendEmptyMessageDelayed(20001, 3000);
                return;
            case 24005:
                ExpandSpaceActivity2.access$3800(this.activity, msg);
                return;
            case 20001:
            // Each code in this group only hides the message dialog.
            case 24006:
            case 24010:
            case 24013:
            case 24014:
                this.activity.messageDialog.hide();
                return;
            case 24009:
                Intent pay_finish_data_intent = new Intent();
                // Returns RESULT_OK (-1) with the bought plan's product; selectedPlan must not be
                // null when this runs.
                pay_finish_data_intent.putExtra("product", this.activity.selectedPlan.product);
                this.activity.setResult(-1, pay_finish_data_intent);
                this.activity.finish();
                return;
            case 24015:
                this.activity.messageDialog.show(4, R.string.str_need_credit_card);
                this.activity.timeoutHandler.sendEmptyMessageDelayed(20001, 3000);
                return;
            default:
                return;
        }
    }
}
