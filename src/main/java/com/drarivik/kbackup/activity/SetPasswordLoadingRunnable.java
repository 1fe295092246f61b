/*
 * Posted to the main looper so the set-password page shows its loading dialog before the upload
 * starts.
 */
package com.drarivik.kbackup.activity;

class SetPasswordLoadingRunnable implements Runnable {

    final SetPasswordSubmitTask task;

  SetPasswordLoadingRunnable(SetPasswordSubmitTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    ((VerifyPhoneStepSetPwdActivity) task.holder.context).showLoadingDialog();
  }
}
