package com.drarivik.kbackup.activity;

/**
 * Posted to the main looper so the loading dialog is shown on the UI thread.
 */
class VerifyPhoneStepSetPwdActivityHolder$1$1 implements Runnable {

    final VerifyPhoneStepSetPwdActivityHolder$1 task;

  VerifyPhoneStepSetPwdActivityHolder$1$1(VerifyPhoneStepSetPwdActivityHolder$1 task) {
    this.task = task;
  }

  @Override
  public void run() {
    ((VerifyPhoneStepSetPwdActivity) task.holder.context).showLoadingDialog();
  }
}
