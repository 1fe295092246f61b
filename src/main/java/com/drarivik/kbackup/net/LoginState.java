/*
 * Reports whether a user is signed in by checking values in the UserInfo singleton, which the
 * constructor fetches once along with an HttpClient2.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.net.http.HttpClient2;

public final class LoginState {
	private Context context = null;
	private HttpClient2 httpClient = null;
	private UserInfo userInfo = null;
	
	private static final String QUICK_LOGIN_URL = HttpClient2.BASE_URL + "/quick/login";
	private static final String CONFIRM_EMAIL_URL = HttpClient2.BASE_URL + "/validate/confirm_email";
	private static final String LOGOUT_URL = HttpClient2.BASE_URL + "/logout";

	
	public LoginState(Context ctx) {
		context = ctx;
		
		httpClient = new HttpClient2();
		userInfo = UserInfo.getInstance(context);
	}
	
    /**
     * True only when the account name, the value from getDisplayName and the token are all
     * non-null. Empty strings still count as present, so this is looser than UserInfo.hasToken.
     */
    public final boolean isLoggedIn() {
        String userName = userInfo.getAccountName();
        String displayName = userInfo.getDisplayName();
        String token = userInfo.getToken();
        boolean log = true;
        
        if (null == userName || null == displayName || null == token) {
        	log = false;
        }
        
        return log;
    }
}
