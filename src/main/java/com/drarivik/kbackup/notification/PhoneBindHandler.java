/*
 * Turns an incoming SMS into a phone-binding step for an account that has a token but no mobile
 * number bound yet. A six-character code is taken from the message. If the verify-code activity is
 * on top, the code is handed to it through a broadcast restricted to this app's package. Otherwise
 * this object registers itself as the bind callback and asks BindPhoneManager to verify the code
 * directly. The callbacks relay binding progress and success as package-scoped broadcasts, and a
 * successful bind shows a notification when the verify screen is not on top.
 */
package com.drarivik.kbackup.notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import com.drarivik.kbackup.BmKInfoc.SendCodeStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.helper.BindCallback;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.receiver.BindPhoneReceiver;
import com.drarivik.kbackup.utils.SmsCodeObserver;

/**
 * 用户手机号码绑定
 */
public final class PhoneBindHandler implements BindCallback {

	/**
	 * Created lazily without synchronization; the instance keeps the context from the first
	 * getInstance call, and the contexts passed later are ignored.
	 */
	private static PhoneBindHandler instance = null;
	private Context context = null;

	/**
	 * 单例模式
	 */
	public static PhoneBindHandler getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneBindHandler(context);
		}
		return instance;
	}

	private PhoneBindHandler(Context context) {
		this.context = context;
	}

	public final void handleSms(String mms) {
		UserInfo ui = UserInfo.getInstance(KBackupApplication.mContext);

		// Only runs for accounts without a bound mobile number that hold a token.
		if (!ui.isMobile() && ui.hasToken()) {
			String code = SmsCodeObserver.extractDigits(mms);
			String countryCode = BackupSettings.getInstance(context).getBindPhoneCountryCode();
			String phoneNum = BackupSettings.getInstance(context).getBindPhoneNumber();
			// Only a code of exactly six characters proceeds; anything shorter or longer is
			// ignored.
			if (!TextUtils.isEmpty(code) && code.length() == 6) {
				// 验证码界面在前台时交给界面处理，否则直接绑定
				if (isVerifyActivityOnTop()) {
					Intent codeIntent = new Intent(BindPhoneReceiver.ACTION_SMS_RECEIVED);
					// Restricting the broadcast to this package keeps the code from reaching other
					// apps.
					codeIntent.setPackage(context.getPackageName());
					codeIntent.putExtra("extra_key_code_no", code);
					codeIntent.putExtra("extra_key_country_code", countryCode);
					codeIntent.putExtra("extra_key_phone_number", phoneNum);
					context.sendBroadcast(codeIntent);
				}
				else {
					// Registering this object before calling verifyCode routes the bind callbacks
					// here.
					BindPhoneManager.getInstance(context).setBindCallback(this);
					BindPhoneManager.getInstance(context.getApplicationContext()).verifyCode(code, countryCode, phoneNum);
					SendCodeStats.getInstance().setCode(1);
				}
			}
		}
	}

	@Override
	public final void onBindingStart() {

	}

	@Override
	public final void onBinding(String code, String countryCode, String phoneNum) {
		// Progress is only forwarded while the verify screen is on top; otherwise only the log
		// line runs.
		if (isVerifyActivityOnTop()) {
			Intent codeIntent = new Intent(BindPhoneReceiver.ACTION_BINDING);
			codeIntent.setPackage(context.getPackageName());
			codeIntent.putExtra("extra_key_code_no", code);
			codeIntent.putExtra("extra_key_country_code", countryCode);
			codeIntent.putExtra("extra_key_phone_number", phoneNum);
			context.sendBroadcast(codeIntent);
		}
		Log.d("hmz", this.getClass().getName() + "onBinding");
	}

	@Override
	public final void onBindComplete(String phoneNumber, String countryCode) {
		Log.d("hmz", this.getClass().getName() + "onBingComplete");
		Intent codeIntent = new Intent(BindPhoneReceiver.ACTION_BIND_SUCCESS);
		codeIntent.setPackage(context.getPackageName());
		// Success always carries 0 as the code extra.
		codeIntent.putExtra("extra_key_code_no", 0);
		codeIntent.putExtra("extra_key_country_code", countryCode);
		codeIntent.putExtra("extra_key_phone_number", phoneNumber);
		context.sendBroadcast(codeIntent);

		if (!isVerifyActivityOnTop()) {
			// 非验证码界面时，显示通知
			BackupNotifier.showPhoneBoundNotification(countryCode, phoneNumber);
		}
	}

	@Override
	public final void onBindFail(Integer code) {
		Log.d("hmz", this.getClass().getName() + "onBingFail");
	}

	private boolean isVerifyActivityOnTop() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched, and the check is an exact class-name match on its top
		// activity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		Log.d("hmz", "pkg:" + cn.getPackageName());
		Log.d("hmz", "cls:" + cn.getClassName());
		return cn.getClassName().equals("com.drarivik.kbackup.activity.VerifyCodeActivity");
	}

}
