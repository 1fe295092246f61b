/*
 * Stand-in for Stripe's Android SDK (billing): the error for a key that Stripe does not accept.
 */
package com.stripe.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
