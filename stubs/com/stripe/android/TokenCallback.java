/*
 * Stand-in for Stripe's Android SDK (billing): receives the result of Stripe.createToken.
 */
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public abstract class TokenCallback {

    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token, Card card);
}
