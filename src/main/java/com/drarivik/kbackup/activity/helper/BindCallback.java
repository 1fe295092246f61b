package com.drarivik.kbackup.activity.helper;

/**
 * 用验证码绑定手机的进度与结果，由 BindPhoneManager 通知
 */
public interface BindCallback {

    /** 开始验证 */
    void onBindingStart();

    /** 正在用验证码 code 绑定该号码 */
    void onBinding(String code, String countryCode, String phoneNumber);

    /** 绑定成功 */
    void onBindComplete(String phoneNumber, String countryCode);

    /** 绑定失败，code 为服务器错误码 */
    void onBindFail(Integer code);
}
