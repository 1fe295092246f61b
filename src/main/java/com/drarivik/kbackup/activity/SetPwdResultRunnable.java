/*
 * Runs the upload result on the main thread: 0 marks the user as having a password and opens the
 * completion page, any other value shows a network error toast, and in both cases the loading
 * dialog is then dismissed.
 */
package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.ToastUtils;

final class SetPwdResultRunnable implements Runnable {
	final SetPwdSubmitTask task;
	final int result;

	SetPwdResultRunnable(SetPwdSubmitTask task, int result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public final void run() {
		if (result == 0) {
			// success!
			UserInfo.getInstance(task.outer.context.getApplicationContext()).markHasPwd();

			// go to complete
			task.outer.goToCompletePage();
		} else {
			ToastUtils.showShortResource(task.outer.context, R.string.delete_net_err_alert_title);
		}
		((VerifyPhoneStepSetPwdActivity) task.outer.context).dismissLoadingDialog();
	}
}
