/*
 * Posted to the main thread before the password upload starts, to show the loading dialog; the
 * step's context must be a VerifyPhoneStepSetPwdActivity or the cast throws.
 */
package com.drarivik.kbackup.activity;

final class SetPwdBeforeRunnable implements Runnable {
	final SetPwdSubmitTask task;

	SetPwdBeforeRunnable(SetPwdSubmitTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		((VerifyPhoneStepSetPwdActivity) task.outer.context).showLoadingDialog();
	}
}
