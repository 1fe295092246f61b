/*
 * Plain holder for one payment reply. errorCode starts at -1 and every string field starts empty,
 * until PaymentClient copies in 0 or a negative code and the reply's values.
 */
package com.drarivik.kbackup.net;

public final class PaymentResult
{
    final PaymentClient owner;
    public String quota;
    public String added;
    public String used;
    public String expire;
    public String message;
    public int errorCode;
    public String stripeError;
    public String stripeCode;

    public PaymentResult(PaymentClient paymentclient)
    {
        owner = paymentclient;
        quota = "";
        added = "";
        used = "";
        expire = "";
        message = "";
        errorCode = -1;
        stripeError = "";
        stripeCode = "";
    }
}
