/*
 * Handles two messages for the forgotten-key screen. Code 8001 shows the loading dialog, with text
 * from the message when present. Code 7007 closes the dialog and acts on the result code read by
 * parseMsgData.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.utils.ToastUtils;

final class UserForgetKeyHandler extends CacheClearHandler {
    final UserForgetKeyActivity activity;

    UserForgetKeyHandler(UserForgetKeyActivity userForgetKeyActivity) {
        this.activity = userForgetKeyActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 7007:
                this.activity.dialog.dismiss();
                int errorCode = parseMsgData(msg);
                // Code 0 opens UserForgetKeySuccessActivity with the entered email under
                // "extra_email". This screen then finishes, so it leaves the back stack.
                if (errorCode == 0) {
                    Intent intent = new Intent(this.activity, UserForgetKeySuccessActivity.class);
                    intent.putExtra("extra_email", this.activity.email);
                    this.activity.startActivity(intent);
                    this.activity.finish();
                    return;
                }
                // Any other code becomes toast text through UserErrorMessages with category 6.
                ToastUtils.showShortMessage(UserErrorMessages.getInstance().getErrorMessage(6, errorCode));
                return;
            case 8001:
                Bundle data = msg.getData();
                String msgStr = data != null ? data.getString("msg") : null;
                // A missing bundle, a missing "msg" key or an empty string all fall back to the
                // str_loading resource.
                if (msgStr == null || msgStr.isEmpty()) {
                    this.activity.dialog.show(1, (int) R.string.str_loading);
                    return;
                } else {
                    this.activity.dialog.show(1, msgStr);
                    return;
                }
            default:
                return;
        }
    }
}
