/*
 * Key listener for the bind-phone code field that consumes delete presses at the fixed "+ "
 * prefix.
 */
package com.drarivik.kbackup.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 绑定手机界面，国家号码监听器
 * 
 */
final class VerifyPhoneKeyListener implements View.OnKeyListener {
    private VerifyPhoneKeyListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    VerifyPhoneKeyListener(VerifyPhoneActivity activity, byte b) {
        this(activity);
    }

    final VerifyPhoneActivity activity;

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView edit = (TextView) v;
        String text = edit.getText().toString();
        int selStart = edit.getSelectionStart();
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_DEL)) {
            // A delete key-down is consumed when the text is exactly "+ " or the cursor is at
            // position 2. Other keys, key-up events and other positions are passed on for normal
            // handling.
            if (text.equals("+ ") || (selStart == 2)) {
                return true;
            }
        }
        return false;
    }

}
