/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the error for a login that Facebook
 * refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
