/*
 * Stand-in for Stripe's Android SDK (billing): the token that stands for a card in a payment
 * request.
 */
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
