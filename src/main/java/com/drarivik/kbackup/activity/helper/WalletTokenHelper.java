/*
 * Exchanges a user, channel and token for an access token over HTTP and reports the outcome to a
 * Handler. fetchTokenAsync runs the exchange on a new thread, where postWalletToken posts the form
 * to the token URL in up to three attempts. The thread then parses the reply. It sends message
 * 120002 with the access token and expiry in a Bundle, or 120003 with arg1 2 when no body came
 * back and arg1 3 when the reply held no usable token.
 */
package com.drarivik.kbackup.activity.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.http.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class WalletTokenHelper {
    public final void fetchTokenAsync(final Handler handler,
            final String user, final String channel, final String token) {
        new Thread() {
            // isTokenValid fills these as a side effect and run reads them right afterwards; both
            // belong to this one thread instance.
            private String accessToken;
            private int expiresIn;

            @Override
            public final void run() {
                super.run();
                byte[] result = postWalletToken(WebUrlHelper.getTokenUrl(), user, channel, token);
                // Null means every attempt failed, or a 200 reply had a null body.
                if (result == null) {
                    Message msgFailed = handler.obtainMessage();
                    msgFailed.what = 120003;
                    msgFailed.arg1 = 2;
                    handler.sendMessage(msgFailed);
                } else {
                    String strJson = "";
                    try {
                        // UTF-8 is always supported on Android, so this catch does not fire in
                        // practice; an empty strJson would fail validation with reason 3.
                        strJson = new String(result, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (isTokenValid(strJson)) {
                        // token合法，发送token和过期时间；
                        Bundle data = new Bundle();
                        data.putString("AccessToken", accessToken);
                        data.putInt("ExpiresIn", expiresIn);
                        Message msgDone = new Message();
                        msgDone.what = 120002;
                        msgDone.setData(data);
                        handler.sendMessage(msgDone);
                    } else {
                        // token非法，返回错误
                        Message msgFailed = handler.obtainMessage();
                        msgFailed.what = 120003;
                        msgFailed.arg1 = 3;
                        handler.sendMessage(msgFailed);
                    }
                }
            }

            // Valid only when the JSON has a data object with a non-empty access_token, for
            // example {"data":{"access_token":"x","expires_in":3600}}. expires_in defaults to 0
            // when absent, and malformed JSON is logged and returns false.
            private boolean isTokenValid(String strJson) {
                boolean isValid = false;
                if (!TextUtils.isEmpty(strJson)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(strJson);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            accessToken = dataObject.optString("access_token", "");
                            expiresIn = dataObject.optInt("expires_in", 0);
                            if (!TextUtils.isEmpty(accessToken)) {
                                isValid = true;
                            }
                        }
                    } catch (JSONException e) {
                        KLog.error(KLogFeature.toulan, "isTokenValuable exception , exception:" + e);
                        e.printStackTrace();
                    }
                }
                return isValid;
            }
        }.start();
    }

    public static byte[] postWalletToken(String url, String user, String channel, String token) {
        byte[] result = null;
        HttpClient2 httpClient = new HttpClient2();

        // Makes at most three attempts and stops at the first 200. A non-200 status or an
        // exception moves straight to the next attempt, with no delay between tries.
        for(int i=0; i<3; i++){

            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("cmauth[user]", user));
                params.add(new BasicNameValuePair("cmauth[channel]", channel));
                params.add(new BasicNameValuePair("cmauth[token]", token));

                HttpResponse2 response = new HttpResponse2();
                int statusCode = httpClient.postForm(url, params, response);
                if (statusCode == 200) {
                    // Keeps the body of the first 200 response, even when that body is empty or
                    // null.
                    result = response.getBody();
                    break;
                }
            } catch (Exception e) {
                KLog.error(KLogFeature.toulan, "postGoogleWalletToken exception , exception:" + e);
            }
        }
        return result;
    }
}
