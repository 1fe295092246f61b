/*
 * After each edit to the phone or password field, copies both into the activity's shared
 * phoneNumber and password, then enables login only when both are non-empty and the password has
 * six or more characters.
 */
package com.drarivik.kbackup.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class LoginInputWatcher implements TextWatcher {
    final UserLoginByPhoneActivity activity;

    LoginInputWatcher(UserLoginByPhoneActivity userLoginByPhoneActivity) {
        activity = userLoginByPhoneActivity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Reads both fields rather than s, because one instance watches both of them; for example,
        // a five-character password keeps login disabled.
        activity.phoneNumber = activity.phoneEdit.getText().toString();
        activity.password = activity.passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(activity.password) && !TextUtils.isEmpty(activity.phoneNumber) && activity.password.length() >= 6) {
            activity.setLoginEnabled(true);
            return;
        }
        activity.setLoginEnabled(false);
    }
}
