/*
 * Stand-in for Stripe's Android SDK (billing): the error for a card that Stripe refused, with
 * the code that tells why (such as "card_declined").
 */
package com.stripe.exception;

public class CardException extends Exception {

    private final String code;

    public CardException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
