/*
 * Stops the delete key from erasing the two-character "+ " prefix of the phone field. A key-down
 * (action 0) of keycode 67 (KEYCODE_DEL) is consumed when the text is exactly "+ " or the cursor
 * sits at index 2, and every other key passes through.
 */
package com.drarivik.kbackup.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class PhoneNumberKeyListener implements View.OnKeyListener {
    final UserLoginByPhoneActivity activity;

    private PhoneNumberKeyListener(UserLoginByPhoneActivity userLoginByPhoneActivity) {
        this.activity = userLoginByPhoneActivity;
    }

    PhoneNumberKeyListener(UserLoginByPhoneActivity userLoginByPhoneActivity, byte b) {
        this(userLoginByPhoneActivity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView textView = (TextView) v;
        String input = textView.getText().toString();
        int start = textView.getSelectionStart();
        if (event.getAction() == 0 && keyCode == 67) {
            if (input.equals("+ ")) {
                return true;
            }
            // Example: with text "+ 123" and the cursor right after the space, start is 2, so the
            // press is consumed and the prefix stays.
            if (start == 2) {
                return true;
            }
        }
        // Returning false lets the view handle the key, including the key-up of delete.
        return false;
    }
}
