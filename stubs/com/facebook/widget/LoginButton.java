/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the Facebook login button. Its click
 * still reaches the click listener the app sets, but the login it starts is reported as canceled
 * through the OnErrorListener, as on a device with no Facebook app: sign-in never succeeds here.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    /**
     * Receives the profile fetched after a login.
     */
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    /**
     * Receives the error of a login.
     */
    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private List<String> readPermissions = Collections.emptyList();
    // Kept for the app's callback; no login succeeds here, so no profile is fetched for it.
    private UserInfoChangedCallback userInfoChangedCallback;
    private OnErrorListener onErrorListener;
    // The app's own click listener, called before the login, as the button's own click starts it.
    private OnClickListener appClickListener;

    public LoginButton(Context context) {
        super(context);
        listenForClicks();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForClicks();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listenForClicks();
    }

    private void listenForClicks() {
        // The button names itself where the layout gives it no text.
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appClickListener != null) {
                    appClickListener.onClick(view);
                }
                logIn();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appClickListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Clicks the button from code, starting the same login as a tap.
     */
    public void simulatePerformClick() {
        performClick();
    }

    private void logIn() {
        if (onErrorListener != null) {
            onErrorListener.onError(new FacebookOperationCanceledException(
                    "Facebook login for " + readPermissions + " canceled: no Facebook app on this device"));
        }
    }
}
