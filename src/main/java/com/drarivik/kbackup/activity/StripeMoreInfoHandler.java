/*
 * Switches the payment screen between its two confirm buttons by message. A what of 0 shows
 * confirmFullButton and hides confirmButton, and 1 does the reverse, so exactly one of them is
 * visible after either message; other codes are ignored. A Handler built without a Looper delivers
 * on the thread that created it, so the views change on that thread.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class StripeMoreInfoHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                activity.confirmButton.setVisibility(View.GONE);
                activity.confirmFullButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                activity.confirmButton.setVisibility(View.VISIBLE);
                activity.confirmFullButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private StripeMoreInfoHandler(final StripePaymentMoreInfoActivity activity) {
        this.activity = activity;
    }

    // Package-visible constructor used by the enclosing activity.
    StripeMoreInfoHandler(final StripePaymentMoreInfoActivity activity, final byte unused) {
        this(activity);
    }

    final StripePaymentMoreInfoActivity activity;
}
