/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the error for a login that was
 * canceled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
