/*
 * Worker-thread job that uploads the password for a VerifyPhoneSetPwdStep's number, saves the
 * session and posts the result to the main thread. The step's submitting flag is true while it
 * runs, and onClick checks it before starting another upload.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.usermanager.UserManager;

final class SetPwdSubmitTask implements Runnable {
	final VerifyPhoneSetPwdStep outer;
	final String password;

	SetPwdSubmitTask(VerifyPhoneSetPwdStep outer, String password) {
		this.outer = outer;
		this.password = password;
	}

	@Override
	public final void run() {
		outer.submitting = true;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new SetPwdBeforeRunnable(this));

		SessionInfo session = UserInfo.getInstance(
				outer.context.getApplicationContext()).toAccountInfo();
		// The account id is countryCode directly followed by phoneNumber; after the createView
		// fallback countryCode is empty, so only the number is sent.
		int result = UserManager
				.getInstance(outer.context.getApplicationContext())
				.uploadAccountData(outer.countryCode + outer.phoneNumber, password, session);
		// The session is saved whatever uploadAccountData returned.
		UserInfo.getInstance(outer.context.getApplicationContext())
				.saveAccountInfo(session);
		
		handler.post(new SetPwdResultRunnable(this, result));
		// Cleared after the result is posted, so a click can start a new upload while the result
		// runnable is still waiting.
		outer.submitting = false;
	}
}
