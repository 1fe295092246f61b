/*
 * Enables the verify button while the code input holds any text and disables it when the text
 * becomes empty. Only afterTextChanged does any work.
 */
package com.drarivik.kbackup.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class VerifyCodeTextWatcher implements TextWatcher {
    final VerifyCodeActivity activity;

    private VerifyCodeTextWatcher(VerifyCodeActivity verifyCodeActivity) {
        this.activity = verifyCodeActivity;
    }

    VerifyCodeTextWatcher(VerifyCodeActivity verifyCodeActivity, byte b) {
        this(verifyCodeActivity);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // No update happens while codeInput or verifyButton on the activity is still null.
        if (this.activity.codeInput != null && this.activity.verifyButton != null) {
            // Whitespace counts as text, since TextUtils.isEmpty only tests for null or zero
            // length.
            if (TextUtils.isEmpty(s.toString())) {
                this.activity.setVerifyButtonEnabled(false);
            } else {
                this.activity.setVerifyButtonEnabled(true);
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
