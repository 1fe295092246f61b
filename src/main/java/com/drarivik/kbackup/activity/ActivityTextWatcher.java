package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher of a field on the given screen that does nothing; a screen overrides only the
 * callbacks it needs.
 */
class ActivityTextWatcher implements TextWatcher {
    final Activity activity;

    ActivityTextWatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
