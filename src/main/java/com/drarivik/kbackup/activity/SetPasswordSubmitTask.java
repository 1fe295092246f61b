/*
 * Submits the new password off the main thread and hands the loading state and the result back to
 * the main looper. SetPasswordLoadingRunnable and SetPasswordResultRunnable carry the two steps
 * back to the UI.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.usermanager.UserManager;

/**
 * Worker body. Loading is shown via the main looper before the blocking call that sets the password.
 */
class SetPasswordSubmitTask implements Runnable {
    final VerifyPhoneStepSetPwdActivityHolder holder;
    final String password;

    SetPasswordSubmitTask(VerifyPhoneStepSetPwdActivityHolder holder, String password) {
      this.holder = holder;
      this.password = password;
  }

  @Override
  public void run() {
      // Set first so that submitPassword ignores further taps for the rest of this run.
      holder.submitting = true;
    Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new SetPasswordLoadingRunnable(this));
    SessionInfo session = UserInfo.getInstance(
            holder.context.getApplicationContext()).toAccountInfo();
    int result = UserManager.getInstance(
            holder.context.getApplicationContext()).uploadAccountData(
                holder.countryCode + holder.phoneNumber, password, session);
      // The session object given to uploadAccountData is saved back whatever the result.
      UserInfo.getInstance(holder.context.getApplicationContext()).saveAccountInfo(session);
    handler.post(new SetPasswordResultRunnable(this, result));
      // Cleared after the result is posted, not when it runs, so a new submit can begin before the
      // result runnable has run.
      holder.submitting = false;
  }
}
