package com.drarivik.kbackup.net;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.activity.LoginHandler;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Drives Google login and reports the outcome to the LoginHandler. Message 11003 carries
 * "google_email" and "google_accesstoken"; 11004 carries "login_err_code", -11011 when the user
 * picked no account and -11001 when no token was granted.
 */
public final class GoogleSignInHelper {

    private static final int REQUEST_PICK_ACCOUNT = 9001;

    private static final String ACCOUNT_TYPE = "com.google";

    private static final String TOKEN_SCOPE = "oauth2:email";

    private final Activity activity;

    private final LoginHandler listener;

    public GoogleSignInHelper(Activity activity, LoginHandler listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Google login needs Play services on the device.
     */
    public boolean isAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0;
    }

    /**
     * Lets the user pick a Google account; the answer arrives through onActivityResult.
     */
    public void signIn() {
        listener.setStartTime(System.currentTimeMillis());
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[] { ACCOUNT_TYPE }, false, null, null, null, null);
        activity.startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    /**
     * Results of other requests are ignored. For the picked account a token is asked from the
     * account manager, and the login message is sent once it is answered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_ACCOUNT) {
            return;
        }
        final String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(email)) {
            sendFailure(-11011);
            return;
        }
        AccountManager.get(activity).getAuthToken(new Account(email, ACCOUNT_TYPE), TOKEN_SCOPE,
                null, activity, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        String token = null;
                        try {
                            token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                        } catch (Exception e) {
                            KLog.info(KLogFeature.login, " google get token error = " + e.getMessage());
                        }
                        if (TextUtils.isEmpty(token)) {
                            sendFailure(-11001);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("google_email", email);
                        bundle.putString("google_accesstoken", token);
                        Message msg = listener.obtainMessage(11003);
                        msg.setData(bundle);
                        listener.sendMessage(msg);
                    }
                }, listener);
    }

    private void sendFailure(int errCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("login_err_code", errCode);
        Message msg = listener.obtainMessage(11004);
        msg.setData(bundle);
        listener.sendMessage(msg);
    }
}
