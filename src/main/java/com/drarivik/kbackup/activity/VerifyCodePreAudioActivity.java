package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BindPhoneReport;
import com.drarivik.kbackup.BmKInfoc.VerifySourceReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.OnBindListener;
import com.drarivik.kbackup.activity.helper.OnCountDownListener;
import com.drarivik.kbackup.activity.helper.OnResendListener;
import com.drarivik.kbackup.activity.helper.OnVerifyListener;
import com.drarivik.kbackup.activity.helper.OnVoiceCallListener;
import com.drarivik.kbackup.activity.helper.PhoneBindManager;
import com.drarivik.kbackup.activity.helper.ResendCodeHelper;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.ui.dialog.AlertDialogBuilder;
import com.drarivik.kbackup.ui.dialog.MyAlertDialog;
import com.drarivik.kbackup.ui.widget.LoadingDialog;
import com.drarivik.kbackup.utils.AccountTextUtils;
import com.drarivik.kbackup.utils.SpannableHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.device.DeviceInfo;

/**
 * Page where the user enters the code for the phone being bound. Codes can come from typing, an
 * intent extra, a bindsms deep link or the code receiver. Every path except typing goes through
 * fillAndVerifyCode.
 */
public class VerifyCodePreAudioActivity extends BaseActivity implements OnBindListener,
		OnCountDownListener, OnVerifyListener, OnVoiceCallListener, OnResendListener {

	private TextView countDownView;
	private String countryCode = null;
	private String phoneNumber = null;
	/**
	 * verifyCode and the reports use this value, not phoneNumber. It is set once, in
	 * readIntentExtras.
	 */
	private String phoneNumberCopy = null;

	private PictureItem clickListener = null;
	EditText codeEditText = null;
	private ContentObserver smsObserver = null;

	private LoadingDialog loadingDialog = null;
	private Button resendButton = null;
	Button verifyButton = null;

	private LinearLayout voiceTipsLayout = null;
	private TextView verifyCodeTipView = null;
	private TextView tryAudioView = null;
	private boolean codeReceived = false;
	private int bindStep = 2;
	private int countryCodeNumber = 0;

	/**
	 * Falls back to "Resend" when the intent has no extra_key_require_code_type.
	 */
	String requireCodeType = "";

	private AlertDialogBuilder errorDialogHolder = null;
	MyAlertDialog alertDialog = null;

	// Give the separate click listener class access to private members.
	static void reportStatisticsFor(VerifyCodePreAudioActivity activity, int action) {
		activity.reportStatistics(action);
	}

	static void setVerifyEnabledFor(VerifyCodePreAudioActivity activity, boolean flag) {
		activity.setVerifyEnabled(flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be read before initViews, which builds the "+code number" label and reports
		// statistics from these fields.
		readIntentExtras();
		initViews();

		// A pending resend in ResendCodeHelper skips the automatic voice request. The flag is
		// cleared right after, so only this one creation is skipped.
		if (!ResendCodeHelper.getInstance((Context) this).isPending()) {
			requestVoiceCode();
		}
		ResendCodeHelper.getInstance((Context) this).setPending(false);

		// Hooks this page to the manager's code receiver, but only when one exists.
		if (PhoneBindManager.getInstance(getApplicationContext()).getCodeReceiver() != null) {
			PhoneBindManager.getInstance(getApplicationContext()).getCodeReceiver().attach(this);
		}
		// If no countdown is running, show the voice tips instead of the countdown text.
		if (!PhoneBindManager.getInstance(getApplicationContext()).isCountingDown()) {
			showVoiceTips();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts a voice-type countdown with this page as listener. Its ticks and its end come back
	 * through onCountDownTick and onBindPhoneClick.
	 */
	public void requestVoiceCode() {
		PhoneBindManager.getInstance(getApplicationContext()).startCountDown(PhoneBindManager.TYPE_VOICE,
				R.string.verify_phone_use_voice_tips_wait_2, 3000, "hour", this);
	}

	/**
	 * The countdown text and the voice tips share one place: whenever one is shown, the other is
	 * gone.
	 */
	public void showCountDown(String text) {

		countDownView.setVisibility(View.VISIBLE);
		voiceTipsLayout.setVisibility(View.GONE);
		countDownView.setText(text);
	}

	/**
	 * The string is filled with "1GB", and any "1 GB" in the result is collapsed so the highlight
	 * can find the exact "1GB" text. Plain text is used when the highlight gives null or an empty
	 * result.
	 */
	public void showTipText(int resID) {
		String str1 = getString(resID, "1GB");
		String str2 = "1GB";
		str1 = str1.replace("1 GB", str2);
		SpannableString ss = SpannableHelper.highlight(str1, str2, getResources()
				.getColor(R.color.edit_text_highlight));
		if (ss == null || ss.length() == 0) {
			verifyCodeTipView.setText(str1);
		} else {
			verifyCodeTipView.setText(ss);
		}
	}

	/**
	 * This also stops the manager's countdown, so calling it mid-count ends the count early.
	 */
	public void showVoiceTips() {
		countDownView.setVisibility(View.GONE);
		voiceTipsLayout.setVisibility(View.VISIBLE);

		PhoneBindManager.getInstance(getApplicationContext()).stopCountDown();
	}

	/**
	 * Known error codes get their own message. Any other code falls back to
	 * delete_net_err_alert_title.
	 */
	public void showErrorToast(int errorCode) {

		int nStringID = R.string.delete_net_err_alert_title;
		switch (errorCode) {

		case -33004:
			nStringID = R.string.str_the_phone_number_format_is_incorrect;
			break;
		case -33005:
			nStringID = R.string.str_the_phone_number_has_been_bound;
			break;
		case -33006:
			nStringID = R.string.str_can_not_send_sms;
			break;
		case -33007:
			nStringID = R.string.str_verification_code_is_wrong;
			break;

		}
		ToastUtils.showLong(VerifyCodePreAudioActivity.this, nStringID);
	}

	/**
	 * The intent values are used only when both extras are present. If either is missing, both
	 * come from AppSettings, so code and number stay a pair.
	 */
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (null != intent) {
			countryCode = intent.getStringExtra("extra_key_country_code");
			phoneNumber = intent.getStringExtra("extra_key_phone_number");

			if ((countryCode == null) || (phoneNumber == null)) {
				countryCode = AppSettings.getInstance(this).getBindCountryCode();
				phoneNumber = AppSettings.getInstance(this).getBindPhoneNumber();
			}
			phoneNumberCopy = phoneNumber;

		}

		// Device country is converted for reports only. It stays 0 when the ISO is empty.
		String localCountryCode = DeviceInfo.getInstance(this).getCountryIso();
		if (!TextUtils.isEmpty(localCountryCode)) {
			countryCodeNumber = CountryCodeHelper
					.toNumber(localCountryCode);
		}

		// finish() only schedules the close. onCreate still goes on and builds views with these
		// values.
		if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
			finish();
		}
	}

	/**
	 * A bound phone goes to MainActivity and a logged-out user to login. Only otherwise is the
	 * data URI checked for a code.
	 */
	public void checkLaunchState() {
		AccountStore store = AccountStore.getInstance(KBackupApplication
				.appContext);
		if (Boolean.valueOf(store.isPhoneBound())) {
			AccountTextUtils.startActivity(this, MainActivity.class);
			finish();
		} else if (!store.isLoggedIn()) {
			AccountTextUtils.startActivity(this, UserLoginActivity.class);
			finish();
		} else {
			if (getIntent() != null) {
				String content = getIntent().getDataString();
				if (content != null) {
					String[] arr = content.split("bindsms/");
					// Only an exact "…bindsms/<6 chars>" form is accepted, e.g. "x/bindsms/123456"
					// gives "123456". Source 3 marks a code from the link.
					if (arr.length == 2) {
						if (arr[1].length() == 6) {
							VerifySourceReport.getInstance().setSource(3);
							fillAndVerifyCode(arr[1]);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume while the intent still carries the code.
		String code = getIntent()
				.getStringExtra("extra_key_code_no");
		if (code != null && code.length() > 0) {
			fillAndVerifyCode(code);
		}
		// Listeners are set here and cleared in onPause, so bind and verify callbacks reach only a
		// visible page.
		PhoneBindManager.getInstance(getApplicationContext()).setBindListener(this);
		PhoneBindManager.getInstance(getApplicationContext()).setVerifyListener(this);
		checkLaunchState();

		BindStateHelper.getInstance(getApplicationContext()).clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PhoneBindManager.getInstance(this).setBindListener(null);
		PhoneBindManager.getInstance(this).setVerifyListener(null);
	}

	private void initViews() {

		setContentView(R.layout.activity_verify_code_pre_audio);

		loadingDialog = new LoadingDialog(this);
		clickListener = new PictureItem(this);

		TextView title = (TextView) findViewById(R.id.custom_title_label);
		title.setText(R.string.str_complete_persional_info);
		title.setClickable(true);
		title.setOnClickListener(clickListener);
		ImageButton backImgButton = (ImageButton) findViewById(R.id.custom_title_btn_left);
		backImgButton.setOnClickListener(clickListener);

		ImageView img = (ImageView) findViewById(R.id.phone_num_img);
		img.setOnClickListener(clickListener);
		String phoneText = "+" + countryCode + " " + phoneNumber;
		verifyCodeTipView = (TextView) findViewById(R.id.tv_verify_code_tip);
		// verifyCodeTipView must be found first, because showTipText writes into it.
		showTipText(R.string.mobile_bind_audio_oneg_tips);
		((TextView) findViewById(R.id.phone_num_tv)).setText(phoneText);

		tryAudioView = (TextView) findViewById(R.id.tv_voice_tips_try_audio);
		tryAudioView.setOnClickListener(clickListener);
		tryAudioView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voiceTipsLayout = (LinearLayout) findViewById(R.id.voice_tips_layout);
		codeEditText = (EditText) findViewById(R.id.et_verify_code);
		codeEditText.requestFocus();
		codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Accepts digits and a decimal point, with no sign.
		codeEditText.setKeyListener(new DigitsKeyListener(false, true));
		codeEditText.addTextChangedListener(new PictureGroup(this));

		verifyButton = (Button) findViewById(R.id.btn_verify_phone);
		verifyButton.setOnClickListener(clickListener);

		resendButton = (Button) findViewById(R.id.btn_verify_code_resend);
		resendButton.setOnClickListener(clickListener);

		countDownView = (TextView) findViewById(R.id.tv_voice_count_down);
		// Verify starts disabled until input or an auto-fill enables it.
		setVerifyEnabled(false);
		reportStatistics(BindPhoneReport.ACTION_CODE_PAGE_SHOW);

		initRequireCodeType();
	}

	/**
	 * Only "Try Audio verification" gets the voice wording and a show report. "Resend" and any
	 * other value show the resend text.
	 */
	private void initRequireCodeType() {

		requireCodeType = getIntent().getStringExtra(
				"extra_key_require_code_type");
		if (requireCodeType == null) {
			requireCodeType = "Resend";
		}

		if ((tryAudioView != null) && (requireCodeType != null)) {

			if (requireCodeType
					.equals("Try Audio verification")) {
				tryAudioView.setText(getString(R.string.verify_phone_use_voice_tips_voice_2));
				reportStatistics(BindPhoneReport.ACTION_TRY_AUDIO_SHOW);
			} else if (requireCodeType
					.equals("Resend")) {
				tryAudioView.setText(getString(R.string.str_resend));
			} else {
				tryAudioView.setText(getString(R.string.str_resend));
			}
		}
	}

	/**
	 * Text colour follows the enabled state, so a disabled button looks greyed.
	 */
	private void setVerifyEnabled(boolean flag) {

		if (verifyButton != null) {

			verifyButton.setEnabled(flag);
			if (flag) {
				verifyButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				verifyButton.setTextColor(getResources().getColor(
						R.color.button_text_color_unable));
			}
		}
	}

	private void showVerifying() {
		if (loadingDialog != null) {
			loadingDialog.show(1, R.string.verify_phone_verify_state_doing);
		}
	}

	final void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show(1, R.string.str_loading);
		}
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void finishBind() {
		BindStateHelper.getInstance(VerifyCodePreAudioActivity.this).clear();
		finish();
	}

	/**
	 * An empty field shows the wrong-code toast and sends nothing. Source becomes 2 unless it is
	 * already 3 (deep link) or 4 (set by fillAndVerifyCode).
	 */
	public void submitCode() {
		String codeString = codeEditText.getText().toString();
		if (TextUtils.isEmpty(codeString)) {
			ToastUtils.showLong(VerifyCodePreAudioActivity.this, R.string.str_verification_code_is_wrong);
			return;
		}
		PhoneBindManager.getInstance(getApplicationContext()).verifyCode(codeString, countryCode,
				phoneNumberCopy);
		if (VerifySourceReport.getInstance().getSource() != 3 && VerifySourceReport.getInstance().getSource() != 4) {
			VerifySourceReport.getInstance().setSource(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2001 with RESULT_OK passes the result up and closes this page.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Automatic codes go through the same button click as a manual tap, so verifyButton must exist
	 * (after initViews). A source of 3 is kept; anything else becomes 4.
	 */
	private void fillAndVerifyCode(String code) {
		codeEditText.setText(code);
		setVerifyEnabled(true);
		if (VerifySourceReport.getInstance().getSource() != 3) {
			VerifySourceReport.getInstance().setSource(4);
		}
		verifyButton.performClick();
	}

	/**
	 * BindPhoneReport is one shared instance, so every field is set again before each report().
	 */
	private void reportStatistics(int action) {
		BindPhoneReport.getInstance().setAction(action);
		BindPhoneReport.getInstance().setCountryCode(
				CountryCodeHelper.toNumber(countryCode));
		BindPhoneReport.getInstance().setPhoneNumber(phoneNumberCopy);
		BindPhoneReport.getInstance().setSimCountryCode(countryCodeNumber);
		BindPhoneReport.getInstance().report();
	}

	@Override
	public void onVerifyStarted() {
		showVerifying();
	}

	@Override
	public void onPhoneSubmitted(String value, String phoneCode,
			String phoneNumber) {

	}

	@Override
	public void onBindSuccess(String countryCode, String phoneNumber) {
		hideLoading();
		finishBind();
	}

	@Override
	public void onBindError(Integer code) {
		hideLoading();
		showErrorToast(code.intValue());
	}

	@Override
	public void onCodeReceived(String code) {
		System.out.println("收到：onReceive");
		fillAndVerifyCode(code);
		codeReceived = true;
		BindPhoneReport.getInstance().setCodeAutoFilled(true);
	}

	@Override
	public void onSendStarted() {

	}

	@Override
	public void onSendFinished() {

	}

	@Override
	public void onVerifyCodeFailed(String code, String message) {
		hideLoading();
	}

	@Override
	public void onVerifyCodeError(int errorCode) {
		hideLoading();
	}

	@Override
	public void onCountDownStarted() {

	}

	/**
	 * A resend that went through restarts the voice countdown.
	 */
	@Override
	public void onResendRequested() {
		hideLoading();
		requestVoiceCode();
	}

	/**
	 * After a failure the tips come back so the user can ask again.
	 */
	@Override
	public void onRequestFailed(int errorCode) {
		hideLoading();
		showErrorToast(errorCode);
		countDownView.setVisibility(View.GONE);
		voiceTipsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only voice-type countdowns update this page; SMS and any other type are ignored.
	 */
	@Override
	public void onCountDownTick(String value) {// 倒计时

		if (PhoneBindManager.getInstance(getApplicationContext()).getCountDownType() == PhoneBindManager.TYPE_SMS) {
			return;
		}
		if (PhoneBindManager.getInstance(getApplicationContext()).getCountDownType() != PhoneBindManager.TYPE_VOICE) {
			return;
		}
		showCountDown(value);
	}

	/**
	 * When a voice countdown ends, the tips return. With a network, a resend goes out with this
	 * page as its listener. Without one, only a toast is shown.
	 */
	@Override
	public void onBindPhoneClick() {// 倒计时结束
		if (PhoneBindManager.getInstance(getApplicationContext()).getCountDownType() == PhoneBindManager.TYPE_SMS) {
			return;
		}
		if (PhoneBindManager.getInstance(getApplicationContext()).getCountDownType() != PhoneBindManager.TYPE_VOICE) {
			return;
		}

		showVoiceTips();
		boolean isNetworkError = !DeviceUtils.isNetworkAvailable(this);
		if (isNetworkError) {
			KLog.info(KLog.KLogFeature.alone,
					"bind phone click dialog network unable");
			ToastUtils.showShort(this, R.string.toast_no_network_to_operate);
		} else {
			ResendCodeHelper.getInstance(getApplicationContext()).setListener(
					VerifyCodePreAudioActivity.this);
			ResendCodeHelper.getInstance(getApplicationContext()).resend();
		}
	}

}
