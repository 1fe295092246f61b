/*
 * Stand-in for Stripe's Android SDK (billing): the client that turns card data into a token for
 * the payment request. This build has no payment service, so it answers unpaid: creating a token
 * fails through the callback with an APIConnectionException, and no card is ever charged. Only a
 * test may make it hand out a token, with setTestTokenId.
 */
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.AuthenticationException;

public class Stripe {

    // Set only by tests; null means every token request fails.
    private static volatile String testTokenId = null;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new AuthenticationException("No publishable key given");
        }
    }

    /**
     * The result reaches the callback later, on the main thread, as a request's answer would.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final String tokenId = testTokenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tokenId != null) {
                    callback.onSuccess(new Token(tokenId), card);
                } else {
                    callback.onError(new APIConnectionException(
                            "No payment service in this build: the card was not charged"));
                }
            }
        });
    }

    /**
     * For tests only: with a token id set, createToken succeeds with that token; null restores
     * the failure.
     */
    public static void setTestTokenId(String tokenId) {
        testTokenId = tokenId;
    }
}
