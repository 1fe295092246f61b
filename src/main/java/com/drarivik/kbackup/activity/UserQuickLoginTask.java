/*
 * Loads the quick-login accounts through an AsyncTask. onPreExecute shows loading, doInBackground
 * asks the activity's accountEngine for getContactsAccounts on a worker thread, and onPostExecute
 * or onCancelled closes the dialog on the UI thread.
 */
package com.drarivik.kbackup.activity;

import android.os.AsyncTask;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;

final class UserQuickLoginTask extends AsyncTask {
    final UserQuickLoginActivity activity;

    private UserQuickLoginTask(UserQuickLoginActivity userQuickLoginActivity) {
        this.activity = userQuickLoginActivity;
    }

    UserQuickLoginTask(UserQuickLoginActivity userQuickLoginActivity, byte b) {
        this(userQuickLoginActivity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.activity.accountEngine.getContactsAccounts();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The raw AsyncTask type passes the result as Object, so it is cast back to a list here.
        List<SSOLoginInfoItem> list = (List) result;
        this.activity.loadingDialog.dismiss();
        // A null or empty list leaves the screen without accounts. Otherwise the list is handed to
        // the activity, and its first entry becomes selectedAccount and is shown.
        if (list != null && list.size() > 0) {
            this.activity.setAccountList(list);
            this.activity.selectedAccount = (SSOLoginInfoItem) list.get(0);
            this.activity.showAccountInfo(this.activity.selectedAccount);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showLoading();
    }

    @Override
    protected final void onCancelled() {
        this.activity.loadingDialog.dismiss();
    }
}
