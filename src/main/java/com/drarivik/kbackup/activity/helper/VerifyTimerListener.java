package com.drarivik.kbackup.activity.helper;

/**
 * 发送绑定手机验证码的结果，由 CodeVerifySwitch 通知
 */
public interface VerifyTimerListener {

    /** 开始发送 */
    void showLoadingDialog();

    /** 验证码已发到该号码，countryCode 为区号 */
    void onRequestFailed(String phoneNumber, String countryCode);

    /** 发送失败，code 为服务器错误码 */
    void onRequestCanceled(int code);

    /** 发送结束，成功或失败之后 */
    void hideLoading();
}
