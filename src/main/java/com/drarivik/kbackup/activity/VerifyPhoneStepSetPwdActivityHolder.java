/*
 * Builds the step where the user sets a password for the bound phone and starts the submit on a
 * new thread. createView inflates the layout, resolves the phone pair and reports code19; the OK
 * button calls submitPassword and reports code20. SetPasswordSubmitTask reads the package-visible
 * context, countryCode, phoneNumber and submitting fields and posts its loading and result
 * runnables to the main thread. The result path calls openCompleteActivity on success.
 */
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

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyPhoneStepSetPwdActivityHolder implements View.OnClickListener {

	private View contentView;
	private TextView phoneNumView;
	private EditText pwdEditText;
	private Button okButton;
	Context context;
	/**
	 * Filled by buildPhoneText and joined by SetPasswordSubmitTask as the first argument of
	 * uploadAccountData; both stay null until createView runs.
	 */
	String countryCode;
	String phoneNumber;
	/**
	 * True while SetPasswordSubmitTask runs; the task sets and clears it on its worker thread.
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
		reportStatistics(BindPhoneStats.code19);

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
				BindStateManager.getInstance(context.getApplicationContext()).clear();
			}
			break;
		case R.id.step_finished_pw_ok_btn:
			submitPassword();
			// code20 is reported on every OK tap, even when submitPassword returns early.
			reportStatistics(BindPhoneStats.code20);
			break;
		}
	}

	private String buildPhoneText() {
		// The results are stored in the fields, not in locals, because the submit task reads them
		// later.
		countryCode = BackupSettings.getInstance(context).getBindPhoneCountryCode();
		phoneNumber = BackupSettings.getInstance(context).getBindPhoneNumber();

		if ((countryCode == null) || (countryCode.length() == 0)
				|| (phoneNumber == null) || (phoneNumber.length() == 0)) {
			countryCode = "";
			phoneNumber = UserInfo.getInstance(context).getMobile();
		}

		// An empty number after the fallback closes the page, though the text is still built and
		// returned.
		if (TextUtils.isEmpty(phoneNumber)) {
			((Activity) context).finish();
		}

		return "+" + countryCode + " " + phoneNumber;
	}

	private void showPhoneText() {
		phoneNumView.setText(buildPhoneText());
	}

	public void submitPassword() {
		final String pwd = pwdEditText.getText().toString();
		// An empty password or an unresolved number sends nothing.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		// Taps made while a submit is marked as running start no second thread.
		if (submitting) {
			return;
		}

		new Thread(new SetPasswordSubmitTask(this, pwd)).start();
	}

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
		BindPhoneStats.getInstance().setPageShow(action);
		BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(BackupSettings.getInstance(context).getBindPhoneCountryCode()));
		BindPhoneStats.getInstance().setPhoneNumber(BackupSettings.getInstance(context).getBindPhoneNumber());
		BindPhoneStats.getInstance().setPver(CountryCodeHelper.toInt(DealPhoneManager.getInstance(context).getLocalTimeVersion()));
		BindPhoneStats.getInstance().reportBindPhone();
	}
}
