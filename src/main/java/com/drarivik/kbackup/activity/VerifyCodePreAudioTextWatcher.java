/*
 * Rechecks the code field after every edit and sets the verify button's state.
 */
package com.drarivik.kbackup.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables VerifyCodePreAudioActivity's verify button only while the code field holds text.
 */
final class VerifyCodePreAudioTextWatcher implements TextWatcher {
    final VerifyCodePreAudioActivity activity;

    VerifyCodePreAudioTextWatcher(VerifyCodePreAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Until both views are set, edits leave the button alone. After that, a cleared or empty
        // field disables it and any text enables it.
        if (this.activity.codeEditText != null && this.activity.verifyButton != null) {
            VerifyCodePreAudioActivity.setVerifyEnabledFor(this.activity, !TextUtils.isEmpty(s.toString()));
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
