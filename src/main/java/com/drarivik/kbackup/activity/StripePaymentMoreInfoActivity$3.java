/*
 * Stripe token callback for the more-info screen. On success the token id goes with the product,
 * pay type and email to the request controller. Errors become result-handler messages: 24004 for a
 * connection failure, 24005 with the card error code as obj, and 24011 for anything else, which is
 * also logged.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.CardException;

final class StripePaymentMoreInfoActivity$3 extends TokenCallback
{
    final StripePaymentMoreInfoActivity activity;
    final String email;

    StripePaymentMoreInfoActivity$3(StripePaymentMoreInfoActivity stripepaymentmoreinfoactivity, String s)
    {
        activity = stripepaymentmoreinfoactivity;
        email = s;
    }

    public final void onError(Exception exception)
    {
    	Message msg = activity.resultHandler.obtainMessage();
        if(exception instanceof APIConnectionException)
            activity.resultHandler.sendEmptyMessage(24004);
        else
        if(exception instanceof CardException)
        {
            // The code string is the kind of key held in the activity's errorMessages map.
            msg.obj = ((CardException)exception).getCode();
            msg.what = 24005;
            activity.resultHandler.sendMessage(msg);
        } else
        {
            activity.resultHandler.sendEmptyMessage(24011);
            KLog.error(KLog.KLogFeature.pay, exception.toString());
        }
    }

    public final void onSuccess(Token token, Card card)
    {
        activity.paymentProcessor.startRequest(token.getId(), activity.product, activity.payType, email);   
    }
}
