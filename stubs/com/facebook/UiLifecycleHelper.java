/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the helper that follows an activity's
 * life cycle for the session. No session opens and no Facebook dialog starts here, so there is
 * no state to save or restore and no activity result that belongs to Facebook.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * No Facebook dialog was started, so no result is handed to the callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback facebookDialogCallback) {
    }
}
