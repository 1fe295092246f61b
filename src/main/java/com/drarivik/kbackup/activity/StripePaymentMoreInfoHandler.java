/*
 * Drives the payment screen's loading dialog from result codes, clearing the paying flag first.
 * Code 24007 shows a paying message. Code 24001 shows a success message and schedules 24009 after
 * three seconds; 24009 sets RESULT_OK and finishes. The error codes show an error message and
 * schedule 20001, which dismisses the dialog. The delayed follow-up codes are sent through the
 * activity's resultHandler.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;

final class StripePaymentMoreInfoHandler extends CacheClearHandler {
    final StripePaymentMoreInfoActivity activity;

    private StripePaymentMoreInfoHandler(StripePaymentMoreInfoActivity stripePaymentMoreInfoActivity) {
        this.activity = stripePaymentMoreInfoActivity;
    }

    StripePaymentMoreInfoHandler(StripePaymentMoreInfoActivity stripePaymentMoreInfoActivity, byte b) {
        this(stripePaymentMoreInfoActivity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This runs ahead of the switch, so the paying flag is cleared for every message,
        // including codes no case handles.
        StripePaymentMoreInfoActivity.clearPaying(this.activity);
        switch (msg.what) {
            case 20001:
                this.activity.loadingDialog.dismiss();
                break;
            case 24001:
                this.activity.loadingDialog.show(3, (int) R.string.update_cloud_loading_pay_ok);
                // Example: after 24001 the success text stays up for 3000 ms before 24009 is due.
                this.activity.resultHandler.sendEmptyMessageDelayed(24009, 3000);
                break;
            case 24002:
            // Codes 24002 and 24003 share the network error text, while 24004 and 24012 share the
            // general error text. Both paths queue 20001 after 3000 ms.
            case 24003:
                this.activity.loadingDialog.show(4, (int) R.string.update_cloud_loading_pay_net_error);
                this.activity.resultHandler.sendEmptyMessageDelayed(20001, 3000);
                break;
            case 24004:
            case 24012:
                this.activity.loadingDialog.show(4, (int) R.string.update_cloud_loading_pay_error);
                this.activity.resultHandler.sendEmptyMessageDelayed(20001, 3000);
                break;
            case 24005:
                // 24005 leaves the dialog to showPayError, which receives the whole message.
                StripePaymentMoreInfoActivity.showPayError(this.activity, msg);
                break;
            case 24007:
                this.activity.loadingDialog.show(1, (int) R.string.subscription_loading_msg_paying);
                break;
            case 24009:
                Intent intent = new Intent();
                // -1 is RESULT_OK; the intent carries no extras.
                this.activity.setResult(-1, intent);
                this.activity.finish();
                break;
        }
    }
}
