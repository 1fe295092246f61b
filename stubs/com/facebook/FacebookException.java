/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the error that its login button and
 * dialogs report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
