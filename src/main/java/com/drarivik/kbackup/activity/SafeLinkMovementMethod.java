/*
 * Wraps LinkMovementMethod's touch handling so that any exception it throws is logged at debug
 * level and swallowed instead of propagating.
 */
package com.drarivik.kbackup.activity;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;

final class SafeLinkMovementMethod extends LinkMovementMethod {
    SafeLinkMovementMethod() {
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            KLog.debug(KLog.KLogFeature.toulan, "MovementCheck.onTouchEvent() : " + e.getMessage());
            // Returning true reports the touch as consumed, so the failing event goes no further.
            return true;
        }
    }
}
