/*
 * Maps message codes from the browser login flow to actions on the owning BrowserActivity: a
 * time-out shows the error page, 100001 reports user info and finishes login, 120001 fetches a
 * wallet token, 120002 passes the auth result bundle, and 120003 reports a failure.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.activity.helper.WalletTokenHelper;

final class BrowserMessageHandler extends Handler {

	final BrowserActivity activity;
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			KLog.error(KLog.KLogFeature.browser, "network time out");
			activity.showErrorPage();
			break;
		}
		case 100001:
			activity.sendUserInfoChanged();
			activity.onLoginProcessed();
			break;
		case 120001:
			// With no network the login fails at once with status 1; otherwise the token fetch
			// gets the activity's own handler plus the email, source and token from its request
			// parameters.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				activity.onLoginFailed(1);
			} else {
				new WalletTokenHelper().fetchTokenAsync(((BrowserActivity) activity).handler,
						activity.requestParams.getEmail(), activity.requestParams.getSource(), activity.requestParams.getToken());
			}
			break;
		case 120002:
			activity.onUserAuthResult(msg.getData());
			break;
		case 120003:
			// arg1 carries the failure status, passed on unchanged.
			int failStatus = msg.arg1;
			activity.onLoginFailed(failStatus);
			break;
		default:
			break;
		}
	}
	
	private BrowserMessageHandler(BrowserActivity activity) {
		super();
		this.activity = activity;
	}

	BrowserMessageHandler(BrowserActivity activity, byte b) {
		this(activity);
	}

}
