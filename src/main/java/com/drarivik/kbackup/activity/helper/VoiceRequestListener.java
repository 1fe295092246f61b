package com.drarivik.kbackup.activity.helper;

/**
 * 语音验证码请求的结果
 */
public interface VoiceRequestListener {

    /** 语音电话已经发起 */
    void onVoiceRequested();

    /** 请求失败，code 为服务器错误码 */
    void onVoiceFailed(int code);
}
