/*
 * Implementers get one callback per read code, given as text.
 */
package com.drarivik.kbackup.activity.helper;

/**
 * 从短信里读到了验证码
 */
public interface VerifyResultListener {

    void onCodeReceived(String code);
}
