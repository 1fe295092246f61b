/*
 * Text watcher for the bind-phone number field. It enables the verify button only when the typed
 * text and the activity's getPhoneNumber value are both non-empty, then lets the activity resize
 * the text for the new value.
 */
package com.drarivik.kbackup.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 绑定手机界面，输入手机号码输入监听器
 * 
 */
final class VerifyPhoneNumberWatcher implements TextWatcher {
    private VerifyPhoneNumberWatcher(VerifyPhoneActivity activity) {
        this.activity = activity;
        this.countryCode = "";
    }

    VerifyPhoneNumberWatcher(VerifyPhoneActivity activity, byte b) {
        this(activity);
    }

    final VerifyPhoneActivity activity;
    private String countryCode;

    @Override
    public final void afterTextChanged(Editable s) {
        // Changes that arrive before the number, code and verify views all exist are ignored.
        if ((null == this.activity.phoneNumberEdit)
                || (null == this.activity.verifyButton)
                || (null == this.activity.countryCodeEdit)) {
            return;
        }

        String phone = s.toString();
        // The field only holds this value between calls; the check below uses it right away.
        this.countryCode = this.activity.getPhoneNumber();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(this.countryCode)) {
            this.activity.setVerifyButtonEnabled(true);
        } else {
            this.activity.setVerifyButtonEnabled(false);
        }

        this.activity.updatePhoneTextSize(phone);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }

}
