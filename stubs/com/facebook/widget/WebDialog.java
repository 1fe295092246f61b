/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the feed dialog that shares a link.
 * Nothing is posted here: showing the dialog reports to its listener that the share did not
 * happen.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    /**
     * Receives the result of the dialog: the values of the post, or the error.
     */
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener onCompleteListener;

    private WebDialog(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void show() {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(new Bundle(),
                    new FacebookException("Sharing to Facebook is not available on this device"));
        }
    }

    /**
     * Builds the dialog that posts to the user's feed.
     */
    public static class FeedDialogBuilder {

        private OnCompleteListener onCompleteListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            onCompleteListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(onCompleteListener);
        }
    }
}
