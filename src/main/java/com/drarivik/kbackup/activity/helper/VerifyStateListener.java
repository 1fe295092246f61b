package com.drarivik.kbackup.activity.helper;

/**
 * BindPhoneManager 倒计时的进度
 */
public interface VerifyStateListener {

    /** 每过一秒 */
    void onCountDownTick();

    /** 剩余时间的提示文字 */
    void onCountDownUpdate(String countingDownText);

    /** 倒计时结束，此时 BindPhoneManager.getState() 仍是结束的那种倒计时 */
    void onCountDownEnded();
}
