/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the login session. This build has no
 * Facebook app to sign in with, so no session is ever opened: there is no active session, and a
 * session made by hand is closed and holds no access token.
 */
package com.facebook;

import android.content.Context;

public class Session {

    /**
     * Receives the changes of a session's state.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    /**
     * No login ever succeeds here, so there is never an active session.
     */
    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }

    /**
     * A session that never opened holds no token.
     */
    public String getAccessToken() {
        return null;
    }

    /**
     * Nothing is cached for a session that never opened, so there is nothing to clear.
     */
    public void closeAndClearTokenInformation() {
    }
}
