/*
 * Buys, upgrades and checks a subscription by posting signed forms to the payment endpoints and
 * reading their JSON replies. Every request carries the account name and token from UserInfo, the
 * device id, a channel flag "cnl", a millisecond timestamp, and a "vc" checksum over the request
 * values, a fixed salt string and the timestamp. Each method runs at most three rounds. A round
 * without network sends nothing, and after a request only the transport codes -2, -5, -6, -7 and
 * -8 start another round. payWithStripe and upgradeWithStripe fill a PaymentResult, while
 * querySubscription returns an int and sets the account's paid flag.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentClient
{
    private static final String STRIPE_PAY_URL = HttpClient2.BASE_URL + "/payment/stripe_pay";
    private static final String STRIPE_UNSUB_URL = HttpClient2.BASE_URL + "/payment/stripe_unsub";
    private static final String STRIPE_UPGRADE_URL = HttpClient2.BASE_URL + "/payment/stripe_upgrade";
    private static final String PAYMENT_STATUS_URL = HttpClient2.BASE_URL + "/payment/status";
    private Context context;
    private HttpClient2 httpClient;
    private UserInfo account;

    public PaymentClient(Context context)
    {
        this.context = null;
        httpClient = null;
        account = null;
        this.context = context;
        httpClient = new HttpClient2();
        // The account's name and token are read again on every attempt rather than cached in this
        // client.
        account = UserInfo.getInstance(context);
    }

    /**
     * Posts a purchase of productId with card and email. On success the PaymentResult has
     * errorCode 0 and the added, quota, expire and used strings. On a reported failure it has
     * -25000 minus the server's error number, plus the message. It stays -1 when no round yields a
     * non-empty 200 reply, or when the reply lacks a readable error field.
     */
    public final PaymentResult payWithStripe(String productId, String card, String email)
    {
        PaymentResult paymentresult = new PaymentResult(this);
        paymentresult.errorCode = -1;
        for(int i = 0; i < 3; i++)
        {
            HttpClient2 httpclient = httpClient;
            Context context = this.context;
            // Without network a round sends nothing, so with no connection all three rounds pass
            // at once and errorCode stays -1.
            if(HttpClient2.isNetworkAvailable())
            {
                ArrayList<BasicNameValuePair> arraylist = new ArrayList<BasicNameValuePair>();
                
                String token = account.getToken();
                String uuid = DeviceUtils.getDeviceId(context);
                String user = account.getAccountName();
                // Each attempt takes a fresh timestamp, so each retry carries its own vc value.
                String tstamp = Long.toString(System.currentTimeMillis());

                arraylist.add(new BasicNameValuePair("productid", productId));
                arraylist.add(new BasicNameValuePair("card", card));
                arraylist.add(new BasicNameValuePair("email", email));
                arraylist.add(new BasicNameValuePair("user", user));
                arraylist.add(new BasicNameValuePair("token", token));
                arraylist.add(new BasicNameValuePair("uuid", uuid));
                arraylist.add(new BasicNameValuePair("cnl", "1"));
                arraylist.add(new BasicNameValuePair("tstamp", tstamp));

                // The checksum covers productid, card, email, user, token and uuid, then the fixed
                // salt string and tstamp, joined without separators. cnl is sent but not covered.
                // getBytes uses the platform default charset.
                long l = DeviceUtils.checksum((productId + card + email + user + token + uuid + "SIGNING_SALT" + tstamp).getBytes());
                arraylist.add(new BasicNameValuePair("vc", Long.toString(l)));

                
                HttpResponse2 httpresponse = new HttpResponse2();
                int j = httpClient.postForm(STRIPE_PAY_URL, arraylist, httpresponse);
                if(j == 200)
                {
                    byte body[] = httpresponse.getBody();
                    // A 200 with an empty body skips parsing. Because 200 is not a retry code, the
                    // loop then ends with errorCode -1.
                    if(body != null && body.length > 0)
                    {
                        String response = DeviceUtils.decodeString(body, "UTF-8");

                        try{
                            JSONObject jsonobject = new JSONObject(response);
                            // A reply without an integer error field throws JSONException and
                            // lands in the catch below.
                            int k = jsonobject.getInt("error");
                            if(k == 0)
                            {
                                paymentresult.errorCode = 0;
                                paymentresult.added = jsonobject.getString("added");
                                paymentresult.quota = jsonobject.getString("quota");
                                paymentresult.expire = jsonobject.getString("expire");
                                paymentresult.used = jsonobject.getString("used");
                                break;
                            }
                            KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server error = ")).append(k).toString());
                            // Server errors are moved into their own range: error 10 gives -25000
                            // - 10 = -25010. That is the one case that also copies stripe_code and
                            // stripe_error.
                            paymentresult.errorCode = -25000 - jsonobject.getInt("error");
                            paymentresult.message = jsonobject.getString("message");
                            if(paymentresult.errorCode == -25010)
                            {
                                paymentresult.stripeCode = jsonobject.getString("stripe_code");
                                paymentresult.stripeError = jsonobject.getString("stripe_error");
                            }
                            // A reported server error is final, and no further rounds run.
                            break;
                        }
                        catch(JSONException jsonexception)
                        {
                            KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server JSONException ")).append(jsonexception.getMessage()).toString());
                            // Unreadable JSON also ends the loop. errorCode stays -1 unless the
                            // error field was read before the failure.
                            break;
                        }
                    }
                } else
                {
                    KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server result code = ")).append(j).toString());
                }
                // Only these transport errors are retried.
                if(j == -2 || j == -6 || j == -5 || j == -8 || j == -7)
                    continue;
                // Any other status, such as an HTTP 500 or a transport code outside the list, ends
                // the attempts with errorCode -1.
                break;
            }
        }

        return paymentresult;
    }

    /**
     * Posts to the upgrade endpoint with the same signed form, retry rule and reply handling as
     * payWithStripe. Only the error offset differs: -27000 instead of -25000.
     */
    public final PaymentResult upgradeWithStripe(String productId, String card, String email)
    {
        PaymentResult paymentresult = new PaymentResult(this);
        paymentresult.errorCode = -1;
        for(int i = 0; i < 3; i++)
        {
            HttpClient2 httpclient = httpClient;
            Context context = this.context;
            if(HttpClient2.isNetworkAvailable())
            {
                ArrayList<BasicNameValuePair> arraylist = new ArrayList<BasicNameValuePair>();
                String token = account.getToken();
                String uuid = DeviceUtils.getDeviceId(context);
                String user = account.getAccountName();
                String tstamp = Long.toString(System.currentTimeMillis());
                arraylist.add(new BasicNameValuePair("productid", productId));
                arraylist.add(new BasicNameValuePair("card", card));
                arraylist.add(new BasicNameValuePair("email", email));
                arraylist.add(new BasicNameValuePair("user", user));
                arraylist.add(new BasicNameValuePair("token", token));
                arraylist.add(new BasicNameValuePair("uuid", uuid));
                arraylist.add(new BasicNameValuePair("cnl", "1"));
                arraylist.add(new BasicNameValuePair("tstamp", tstamp));
                // The checksum fields are in the same order as in payWithStripe: productid, card,
                // email, user, token, uuid, salt, tstamp.
                long l = DeviceUtils.checksum((productId + card + email + user + token + uuid + "SIGNING_SALT" + tstamp).getBytes());
                arraylist.add(new BasicNameValuePair("vc", Long.toString(l)));
                HttpResponse2 httpresponse = new HttpResponse2();
                int j = httpClient.postForm(STRIPE_UPGRADE_URL, arraylist, httpresponse);
                if(j == 200)
                {
                    byte body[] = httpresponse.getBody();
                    if(body != null && body.length > 0)
                    {
                        String response = DeviceUtils.decodeString(body, "UTF-8");
                        try{
                            JSONObject jsonobject = new JSONObject(response);
                            int k = jsonobject.getInt("error");
                            if(k == 0)
                            {
                                paymentresult.errorCode = 0;
                                paymentresult.added = jsonobject.getString("added");
                                paymentresult.quota = jsonobject.getString("quota");
                                paymentresult.expire = jsonobject.getString("expire");
                                paymentresult.used = jsonobject.getString("used");
                                break;
                            }
                            KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server error = ")).append(k).toString());
                            // For example, server error 10 gives -27010, which also fills
                            // stripeCode and stripeError.
                            paymentresult.errorCode = -27000 - jsonobject.getInt("error");
                            paymentresult.message = jsonobject.getString("message");
                            if(paymentresult.errorCode == -27010)
                            {
                                paymentresult.stripeCode = jsonobject.getString("stripe_code");
                                paymentresult.stripeError = jsonobject.getString("stripe_error");
                            }
                            break;
                        }
                        catch(JSONException jsonexception1)
                        {
                            KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server JSONException ")).append(jsonexception1.getMessage()).toString());
                            break;
                        }
                    }
                } else
                {
                    KLog.debug(KLogFeature.pay, (new StringBuilder("paying with app server result code = ")).append(j).toString());
                }
                // These are the same retryable transport codes as in payWithStripe; every other
                // code stops the loop.
                if(j == -2 || j == -6 || j == -5 || j == -8 || j == -7)
                    continue;
                break;
            }
        }

        return paymentresult;
    }

    /**
     * Returns 1 to 5 for the products t20G, t50G, t100G, t500G399 and t1TB599. Returns 0 when the
     * server reports no active subscription, -28000 minus any other server error, and -1 when no
     * usable reply arrives. It also updates the account's paid flag: 1 on any error-0 reply, 0 on
     * the no-subscription reply.
     */
    public final int querySubscription()
    {
        // The value stays -1 unless a reply is parsed and maps to a result. That includes the
        // cases where all rounds fail or the product id is not one of the five.
        int result = -1;

        // Only its errorCode is used, as scratch space for the offset code; this PaymentResult is
        // not returned.
        PaymentResult paymentresult = new PaymentResult(this);
        paymentresult.errorCode = -1;
        for(int i = 0; i < 3; i++)
        {
            HttpClient2 httpclient = httpClient;
            Context context = this.context;
            if(HttpClient2.isNetworkAvailable()) {
            	ArrayList<BasicNameValuePair> arraylist = new ArrayList<BasicNameValuePair>();

                String token = account.getToken();
                String uuid = DeviceUtils.getDeviceId(context);
                String user = account.getAccountName();
                String tstamp = Long.toString(System.currentTimeMillis());
                arraylist.add(new BasicNameValuePair("user", user));
                arraylist.add(new BasicNameValuePair("token", token));
                arraylist.add(new BasicNameValuePair("uuid", uuid));
                arraylist.add(new BasicNameValuePair("cnl", "1"));
                arraylist.add(new BasicNameValuePair("tstamp", tstamp));
                // The checksum covers user, token, uuid, the fixed salt and tstamp, in that order.
                long l = DeviceUtils.checksum((user + token + uuid + "SIGNING_SALT" + tstamp).getBytes());
                arraylist.add(new BasicNameValuePair("vc", Long.toString(l)));
                HttpResponse2 httpresponse = new HttpResponse2();
                int j = httpClient.postForm(PAYMENT_STATUS_URL, arraylist, httpresponse);
                if(j == 200)
                {
                    byte body[] = httpresponse.getBody();
                    if(body != null && body.length > 0)
                    {
                        String response = DeviceUtils.decodeString(body, "UTF-8");
                        try
                        {
                            JSONObject jsonobject = new JSONObject(response);
                            int k = jsonobject.getInt("error");
                            if(k == 0)
                            {
                                // setPaid(1) runs before the product check. An unknown or missing
                                // productid therefore leaves the account marked paid while the
                                // method returns -1.
                                account.setPaid(1);
                                if(jsonobject.getString("productid").equals("t20G"))
                                	result = 1;
                                else if(jsonobject.getString("productid").equals("t50G"))
                                	result = 2;
                                else if(jsonobject.getString("productid").equals("t100G"))
                                	result = 3;
                                else if(jsonobject.getString("productid").equals("t500G399"))
                                	result = 4;
                                else if(jsonobject.getString("productid").equals("t1TB599"))
                                	result = 5;
                                else
                                	break;
                            } else
                            {
                                KLog.debug(KLogFeature.pay, (new StringBuilder("query subscription app server error code = ")).append(k).toString());
                                // For example, server error 3 returns -28003 to the caller.
                                paymentresult.errorCode = -28000 - jsonobject.getInt("error");
                                // -28007 means there is no active subscription.
                                if(paymentresult.errorCode == -28007)
                                {
                                    account.setPaid(0);
                                    result = 0;
                                } else{
                                	result = paymentresult.errorCode;
                                }
                            }
                            
                            // Whatever the server answered, one parsed reply ends the loop.
                            break;
                        }
                        catch(JSONException jsonexception)
                        {
                            KLog.debug(KLogFeature.pay, (new StringBuilder("query subscription app server JSONException ")).append(jsonexception.getMessage()).toString());
                            break;
                        }
                    }
                } else
                {
                    KLog.debug(KLogFeature.pay, (new StringBuilder("query subscription app server result code = ")).append(j).toString());
                }
                // Only these transport codes start another round. An HTTP error such as 503
                // returns -1 at once.
                if(j == -2 || j == -6 || j == -5 || j == -8 || j == -7)
                    continue;
                break;
            }
        }
        
        return result;
    }
}
