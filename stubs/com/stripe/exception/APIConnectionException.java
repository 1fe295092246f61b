/*
 * Stand-in for Stripe's Android SDK (billing): the error for a request that could not reach
 * Stripe.
 */
package com.stripe.exception;

public class APIConnectionException extends Exception {

    public APIConnectionException(String message) {
        super(message);
    }
}
