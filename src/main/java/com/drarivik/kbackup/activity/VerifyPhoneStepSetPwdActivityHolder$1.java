package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.user.core.net.model.UserSession;
import com.drarivik.user.core.sdk.usermanager.UserDataQuery;

/**
 * Worker body. Loading is shown via the main looper before the blocking setPassword call.
 */
class VerifyPhoneStepSetPwdActivityHolder$1 implements Runnable {
    final VerifyPhoneStepSetPwdActivityHolder holder;
    final String password;

    VerifyPhoneStepSetPwdActivityHolder$1(VerifyPhoneStepSetPwdActivityHolder holder, String password) {
      this.holder = holder;
      this.password = password;
  }

  @Override
  public void run() {
      holder.submitting = true;
    Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new VerifyPhoneStepSetPwdActivityHolder$1$1(this));
    UserSession session = AccountStore.getInstance(
            holder.context.getApplicationContext()).getSession();
    // Country code and number are joined with no separator, e.g. "86" + "1380000" gives
    // "861380000". An empty code leaves just the number.
    int result = UserDataQuery.getInstance(
            holder.context.getApplicationContext()).setPassword(
                holder.countryCode + holder.phoneNumber, password, session);
      // The session is saved after the call, whatever the result.
      AccountStore.getInstance(holder.context.getApplicationContext()).saveSession(session);
    handler.post(new VerifyPhoneStepSetPwdActivityHolder$1$2(this, result));
      holder.submitting = false;
  }
}
