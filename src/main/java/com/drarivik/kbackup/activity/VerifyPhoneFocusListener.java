/*
 * Focus listener for the bind-phone number field; it keeps the activity but does nothing when
 * focus changes.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

/**
 * 绑定手机界面，输入号码框聚焦监听器
 * 
 */
final class VerifyPhoneFocusListener implements View.OnFocusChangeListener {
    private VerifyPhoneFocusListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    VerifyPhoneFocusListener(VerifyPhoneActivity activity, byte b) {
        this(activity);
    }

    final VerifyPhoneActivity activity;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }

}
