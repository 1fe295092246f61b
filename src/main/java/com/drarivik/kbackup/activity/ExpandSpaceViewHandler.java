/*
 * Switches the expand-space screen between its two payment buttons: 0 shows the full-payment
 * button and hides the normal one and the guide picture, and 1 shows the normal button.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

final class ExpandSpaceViewHandler extends Handler {
    final ExpandSpaceActivity2 activity;

    private ExpandSpaceViewHandler(ExpandSpaceActivity2 activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    ExpandSpaceViewHandler(ExpandSpaceActivity2 activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.fullPaymentButton.setVisibility(0);
                // 8 is View.GONE and 0 is View.VISIBLE; case 1 leaves the guide picture as it was.
                this.activity.paymentButton.setVisibility(8);
                this.activity.guidePic.setVisibility(8);
                return;
            case 1:
                this.activity.fullPaymentButton.setVisibility(8);
                this.activity.paymentButton.setVisibility(0);
                return;
            default:
                return;
        }
    }
}
