/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the types through which a Facebook
 * dialog reports its result. No such dialog is started here.
 */
package com.facebook.widget;

import android.os.Bundle;

public final class FacebookDialog {

    private FacebookDialog() {
    }

    /**
     * Receives the result of a Facebook dialog.
     */
    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /**
     * A dialog call that waits for its activity result.
     */
    public static class PendingCall {
    }
}
