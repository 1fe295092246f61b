package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.user.core.sdk.device.DeviceInfo;

/**
 * Set-password step. context must be a VerifyPhoneStepSetPwdActivity, because the background task
 * casts it to show and hide loading.
 */
public class VerifyPhoneStepSetPwdActivityHolder implements View.OnClickListener {

	private View contentView;
	private TextView phoneNumView;
	private EditText pwdEditText;
	private Button okButton;
	Context context;
	String countryCode;
	String phoneNumber;
	/**
	 * Makes submitPassword ignore taps while the worker thread is running. The worker sets and
	 * clears it.
	 */
	boolean submitting = false;

	public VerifyPhoneStepSetPwdActivityHolder(Context context) {
		this.context = context;
	}

	public View createView() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.activity_verify_phone_step_set_pwd, null);

		phoneNumView = (TextView) contentView
				.findViewById(R.id.step_finished_num_tv);
		pwdEditText = (EditText) contentView
				.findViewById(R.id.step_finished_pwd_tv);
		okButton = (Button) contentView.findViewById(R.id.step_finished_pw_ok_btn);

		phoneNumView.setOnClickListener(this);
		pwdEditText.setOnClickListener(this);
		okButton.setOnClickListener(this);

		initTitleBar();
		showPhoneText();
		reportStatistics(BindPhoneReport.ACTION_SET_PWD_SHOW);

		return contentView;
	}

	private void initTitleBar() {
		{
			if (contentView != null) {
				TextView textView = (TextView) contentView
						.findViewById(R.id.custom_title_label);
				textView.setText(R.string.phone_login_title);
				textView.setClickable(true);
				textView.setOnClickListener(this);
				ImageButton backImgButton = (ImageButton) contentView
						.findViewById(R.id.custom_title_btn_left);
				backImgButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_title_label:
		case R.id.custom_title_btn_left:
			if (context != null) {
				((Activity) context).finish();
				BindStateHelper.getInstance(context.getApplicationContext()).clear(false);
			}
			break;
		case R.id.step_finished_pw_ok_btn:
			submitPassword();
			// Reported on every click, whether or not the submit went ahead.
			reportStatistics(BindPhoneReport.ACTION_SET_PWD_CLICK);
			break;
		}
	}

	/**
	 * This also stores countryCode and phoneNumber for submitPassword, so showPhoneText must run
	 * before any submit. With no number at all, the page finishes.
	 */
	private String buildPhoneText() {
		countryCode = AppSettings.getInstance(context).getBindCountryCode();
		phoneNumber = AppSettings.getInstance(context).getBindPhoneNumber();

		if ((countryCode == null) || (countryCode.length() == 0)
				|| (phoneNumber == null) || (phoneNumber.length() == 0)) {
			countryCode = "";
			phoneNumber = AccountStore.getInstance(context).getPhoneNumber();
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			((Activity) context).finish();
		}

		return "+" + countryCode + " " + phoneNumber;
	}

	private void showPhoneText() {
		phoneNumView.setText(buildPhoneText());
	}

	/**
	 * Returns without doing anything for an empty password, a missing number, or a submit already
	 * running. The request runs off the main thread.
	 */
	public void submitPassword() {
		final String pwd = pwdEditText.getText().toString();
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		if (submitting) {
			return;
		}

		new Thread(new VerifyPhoneStepSetPwdActivityHolder$1(this, pwd)).start();
	}

	/**
	 * Unlike the finished step, this page finishes itself after launching the completion page.
	 */
	public void openCompleteActivity() {
		try {
			Intent intent = new Intent();
			intent.setClass(context, VerifyCompleteHas1GActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
			((Activity) context).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportStatistics(int action) {
		BindPhoneReport.getInstance().setAction(action);
		BindPhoneReport.getInstance().setCountryCode(CountryCodeHelper.toNumber(AppSettings.getInstance(context).getBindCountryCode()));
		BindPhoneReport.getInstance().setPhoneNumber(AppSettings.getInstance(context).getBindPhoneNumber());
		BindPhoneReport.getInstance().setSimCountryCode(CountryCodeHelper.toNumber(DeviceInfo.getInstance(context).getCountryIso()));
		BindPhoneReport.getInstance().report();
	}
}
