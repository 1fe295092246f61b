package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.ToastUtils;

/**
 * Runs on the main thread with the password-setting result. A result of 0 marks the password as set and
 * opens the completion page. Any other value shows the network-error toast. Loading is hidden in
 * both cases.
 */
class SetPasswordResultRunnable implements Runnable {
    final SetPasswordSubmitTask task;
    final int result;

    SetPasswordResultRunnable(SetPasswordSubmitTask task, int result) {
    this.task = task;
        this.result = result;
  }

  @Override
  public void run() {
      if (result == 0) {
      UserInfo.getInstance(task.holder.context.getApplicationContext()).markHasPwd();
        task.holder.openCompleteActivity();
    } else {
      ToastUtils.showShortResource(task.holder.context, R.string.delete_net_err_alert_title);
      }
    ((VerifyPhoneStepSetPwdActivity) task.holder.context).dismissLoadingDialog();
  }
}
