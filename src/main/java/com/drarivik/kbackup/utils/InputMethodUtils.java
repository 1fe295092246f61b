/*
 * Shows and hides the soft keyboard through the system input method manager. Showing focuses the
 * given view first so the keyboard has a target; hiding works from whichever view in the activity
 * holds focus.
 */
package com.drarivik.kbackup.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodUtils {

    public static void showSoftInput(Activity activity, View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Returns false when nothing was hidden: no activity, no input method service or no focused
     * view.
     */
    public static boolean hideSoftInput(Activity activity) {
        if (activity == null) {
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return false;
        }
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        // The focused view's window token tells the manager which window's keyboard to close.
        IBinder windowToken = currentFocus.getWindowToken();
        return inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }
}
