/*
 * Handles UI messages for the login screen. Codes 0 and 1 show or hide the divider and third-party
 * login area, then schedule code 4 on resizeHandler. Code 4 shows the error tip. Code 3, sent with
 * a saved name and account type, may prefill the email field. It extends Handler directly, with no
 * CacheClearHandler step.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.StringUtils;

final class UserLoginHandler extends Handler {
    final UserLoginActivity activity;

    private UserLoginHandler(UserLoginActivity userLoginActivity) {
        this.activity = userLoginActivity;
    }

    UserLoginHandler(UserLoginActivity userLoginActivity, byte b) {
        this(userLoginActivity);
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean shouldFill = true;
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // 0 is VISIBLE. resizeHandler gets code 4 after 200 ms, so the error tip is shown
                // again after the layout change.
                this.activity.divider.setVisibility(0);
                this.activity.thirdPartyLayout.setVisibility(0);
                this.activity.resizeHandler.sendEmptyMessageDelayed(4, 200);
                return;
            case 1:
                // 8 is GONE, so the hidden views give up their space.
                this.activity.divider.setVisibility(8);
                this.activity.thirdPartyLayout.setVisibility(8);
                this.activity.resizeHandler.sendEmptyMessageDelayed(4, 200);
                return;
            case 3:
                // The prefill only happens while the email field is empty, so text the user has
                // already typed is never overwritten. A message without data is ignored.
                if (msg.getData() != null && this.activity.emailEdit != null && this.activity.emailEdit.length() <= 0 && this.activity.passwordEdit != null) {
                    String value = msg.getData().getString("name");
                    int accountType = msg.getData().getInt("accountType", 0);
                    if (IntentHelper.isValidEmail(value)) {
                        if (StringUtils.isPhoneNumber(value) || accountType != 6) {
                            shouldFill = false;
                        }
                        if (shouldFill) {
                            this.activity.emailEdit.setText(value);
                            // Focus moves to the password field because the email is already in
                            // place.
                            this.activity.passwordEdit.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                this.activity.showErrorTipWrapper();
                return;
            default:
                return;
        }
    }
}
