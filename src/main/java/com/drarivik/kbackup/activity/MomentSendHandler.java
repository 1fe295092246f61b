/*
 * Drives sending on the moment screen. 140000 shows the sending dialog and calls send, and 140001
 * closes the dialog, shows the outcome and reports it. The activity finishes only when the result
 * is 0. The base handler sees each message first.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.BmKInfoc.PhotoActivityReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;

final class MomentSendHandler extends CacheClearHandler {

    final MomentSendActivity activity;

    private MomentSendHandler(MomentSendActivity activity) {
        this.activity = activity;
    }

    MomentSendHandler(MomentSendActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 140000: {
                activity.dialog.show(1, R.string.moment_send_tips_sending);
                activity.send();
            }
                break;
            case 140001: {
                activity.dialog.dismiss();
                // The result is read from the message by the base handler's parseMsgData. A result
                // of 0 is reported with 10 and closes the screen; any other value is reported with
                // 11 and leaves the screen open.
                int result = parseMsgData(msg);
                MomentSendActivity.showSendResult(activity, result);
                if (result == 0) {
                    PhotoActivityReport.reportPhotoActivity(10);
                    activity.finish();
                } else {
                    PhotoActivityReport.reportPhotoActivity(11);
                }
            }
                break;
            default: {
            }
                break;
        }
    }
}
