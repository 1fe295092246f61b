/*
 * requestVerifyCode records the target number, raises sending, shows the listener's loading state
 * and hands the three values to SendVerifyCodeTask. start replays the number saved in
 * BackupSettings through the same path. The enabled flag is only stored and returned by these
 * methods.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.dealphone.model.ErrorReport;

/**
 * 请求绑定手机的短信验证码。同一时间只发一个请求，结果交给当前的 VerifyTimerListener。
 * enabled 标记表示验证码已经发过，下一个验证码界面不必再倒计时。
 */
public final class CodeVerifySwitch {
    private static CodeVerifySwitch instance = null;

    private final Context context;
    private boolean enabled = false;
    /**
     * While true, requestVerifyCode returns at once without updating the number or notifying the
     * listener; no method shown clears it.
     */
    boolean sending = false;
    /**
     * One listener at a time; when it is null the loading call is skipped.
     */
    VerifyTimerListener listener = null;
    /** 区号，如 "86" */
    String countryCode = "";
    String phoneNumber = "";
    /** 区号对应的 ISO 国家代码，如 "CN" */
    String geo = "";

    private CodeVerifySwitch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CodeVerifySwitch getInstance(Context context) {
        if (instance == null) {
            instance = new CodeVerifySwitch(context);
        }
        return instance;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final VerifyTimerListener getListener() {
        return listener;
    }

    public final void setListener(VerifyTimerListener listener) {
        this.listener = listener;
    }

    /**
     * 向区号 phoneCode 的号码 number 发送验证码，geo 为该区号的 ISO 国家代码。
     * 上一个请求还没结束时不再发送。
     */
    public final void requestVerifyCode(String phoneCode, String number, String geo) {
        if (sending) {
            return;
        }
        // The fields are written before the task starts, so they describe the request in flight.
        this.countryCode = phoneCode;
        this.phoneNumber = number;
        this.geo = geo;
        sending = true;
        if (listener != null) {
            listener.showLoadingDialog();
        }
        // The task receives the values in the order code, number, geo.
        new SendVerifyCodeTask(this).execute(phoneCode, number, geo);
    }

    /**
     * 按上次成功发送时保存的号码重发验证码；没有保存的号码时什么也不做
     */
    public final void start() {
        BackupSettings settings = BackupSettings.getInstance(context);
        String code = settings.getBindPhoneCountryCode();
        String number = settings.getBindPhoneNumber();
        // Both code and number must be non-empty; geo is passed even when empty.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(number)) {
            requestVerifyCode(code, number, settings.getBindPhoneGeo());
        }
    }

    /**
     * 号码规则出错时上报用的信息：mcc、版本、帐号、语言与 token
     */
    public final ErrorReport getErrorReport() {
        UserInfo userInfo = UserInfo.getInstance(context);
        // The first two fields are empty. The rest are read on each call, so they follow the
        // account signed in at that moment.
        return new ErrorReport("", "", ChannelUtils.getMcc(context),
                ChannelUtils.getVersionName(context), userInfo.getAccountName(),
                ChannelUtils.getCmLanguage(), userInfo.getToken());
    }
}
