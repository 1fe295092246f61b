/*
 * Turns three custom bind-phone broadcasts into BindPhoneManager callbacks, reading the phone
 * number, country code and code number from extras. A bind-success broadcast first re-initialises
 * WebUrlHelper with a new BindPhoneHandler and resets BindStateManager. Callbacks fire only while
 * BindPhoneManager has a verify-result listener set. Binding and bind-success go to its bind
 * callback and toggle its binding flag, while a received code goes to the verify-result listener.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;

public class BindPhoneReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive, so BindPhoneHandler sends its broadcast through the context
     * of the latest broadcast received.
     */
    Context context;
    public static String ACTION_BINDING = "com.drarivik.kbackup.receiver.BindPhoneReceiver.bing_phone_stute_onbinging";
    //当前正在绑定手机号
    public static String ACTION_BIND_SUCCESS = "com.drarivik.kbackup.receiver.BindPhoneReceiver.bing_phone_stute_onbindsuccess";
    //绑定手机发送成功
    public static String ACTION_SMS_RECEIVED = "com.drarivik.kbackup.receiver.BindPhoneReceiver.bing_phone_stute_onreceivesms";
    //发现短信验证码

    public BindPhoneReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        System.out.println("收到广播：" + intent.getAction());
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String phoneNumber = intent.getStringExtra("extra_key_phone_number");
        String countryCode = intent.getStringExtra("extra_key_country_code");
        String codeNo = intent.getStringExtra("extra_key_code_no");
        // Runs whether or not a verify-result listener is registered. It calls clear on
        // BindStateManager and marks binding true there, while BindPhoneManager's own flag is set
        // to false further down.
        if (intent.getAction().equals(ACTION_BIND_SUCCESS)) {
            WebUrlHelper.initEngine(new BindPhoneHandler(this));
            BindStateManager.getInstance(context).clear();
            BindStateManager.setBinding(true);
        }
        try {
            if (BindPhoneManager.getInstance(context).getVerifyResultListener() != null) {
                if (intent.getAction().equals(ACTION_BINDING)) {
                    BindPhoneManager.getInstance(context).setBinding(true);
                    BindPhoneManager.getInstance(context).getBindCallback().onBinding(codeNo, countryCode, phoneNumber);
                } else if (intent.getAction().equals(ACTION_BIND_SUCCESS)) {
                    BindPhoneManager.getInstance(context).setBinding(false);
                    BindPhoneManager.getInstance(context).getBindCallback().onBindComplete(phoneNumber, countryCode);
                } else if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
                    BindPhoneManager.getInstance(context).getVerifyResultListener().onCodeReceived(codeNo);

                }
            }
        } catch (Exception e) {
            // failures while notifying the bind handlers are ignored
        }

    }

}
