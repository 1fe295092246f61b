/*
 * Drives the phone-binding page where the user enters a verification code, with a voice call as
 * the alternative to SMS. Codes arrive by typing, by an intent extra on resume, by a bindsms link
 * in the intent data, or through onCodeReceived; fillAndVerifyCode puts them in the field and
 * clicks the verify button. The shared BindPhoneManager singleton carries the voice countdown, the
 * voice request and the verification, and reports back through the listener interfaces this class
 * implements. Bind and verify-result callbacks are registered in onResume and cleared in onPause.
 * One loading dialog covers each request and is hidden by the completion, failure, cancel and
 * voice callbacks.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.BmKInfoc.SendCodeStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindCallback;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.VerifyResultListener;
import com.drarivik.kbackup.activity.helper.VerifyStateListener;
import com.drarivik.kbackup.activity.helper.VerifyTimerListener;
import com.drarivik.kbackup.activity.helper.VoiceRequestListener;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyCodePreAudioActivity extends BaseActivity implements BindCallback,
		VerifyStateListener, VerifyResultListener, VoiceRequestListener, VerifyTimerListener {

	/**
	 * Shown only while the voice countdown runs; showCountDown and showVoiceTips swap it with
	 * voiceTipsLayout.
	 */
	private TextView countDownView;
	private String countryCode = null;
	private String phoneNumber = null;
	/**
	 * Taken after the intent or settings fallback, and used for verifyCode, the voice dialog text
	 * and statistics.
	 */
	private String phoneNumberCopy = null;

	private VerifyCodePreAudioClickListener clickListener = null;
	EditText codeEditText = null;
	private ContentObserver smsObserver = null;

	private LoadingDialog loadingDialog = null;
	private Button resendButton = null;
	Button verifyButton = null;

	private LinearLayout voiceTipsLayout = null;
	private TextView verifyCodeTipView = null;
	private TextView tryAudioView = null;
	/**
	 * Set once a code arrives through onCodeReceived.
	 */
	private boolean codeReceived = false;
	private int bindStep = 2;
	/**
	 * Sent as pver by reportStatistics; filled once in readIntentExtras.
	 */
	private int countryCodeNumber = 0;

	/**
	 * Set in initRequireCodeType; only the value "Try Audio verification" gives tryAudioView the
	 * voice label.
	 */
	String requireCodeType = "";

	/**
	 * Built on the first voice dialog and reused; alertDialog holds the dialog from the latest
	 * show, so its buttons close that one.
	 */
	private AliDialogBuilder errorDialogHolder = null;
	AlertDialog2 alertDialog = null;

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

		// Must run before initViews, which puts countryCode and phoneNumber into the header and
		// the first statistics report.
		readIntentExtras();
		initViews();

		// A code already sent, as flagged in CodeVerifySwitch, skips the automatic voice request.
		// The flag is cleared right after, so only this one creation is skipped.
		if (!CodeVerifySwitch.getInstance((Context) this).isEnabled()) {
			requestVoiceCode();
		}
		CodeVerifySwitch.getInstance((Context) this).setEnabled(false);

		// A bind callback already registered, such as a bind started from a received SMS, is told
		// that binding goes on.
		if (BindPhoneManager.getInstance(getApplicationContext()).getBindCallback() != null) {
			BindPhoneManager.getInstance(getApplicationContext()).getBindCallback().onBindingStart();
		}
		// With no countdown running, the voice tips are shown at once instead of after a countdown
		// end.
		if (!BindPhoneManager.getInstance(getApplicationContext()).isCountingDown()) {
			showVoiceTips();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts a voice-type countdown with this page as listener. Its ticks and its end come back
	 * through onCountDownUpdate and onCountDownEnded.
	 */
	public void requestVoiceCode() {
		// The voice state is what lets onCountDownUpdate and onCountDownEnded act; they ignore
		// every other state.
		BindPhoneManager.getInstance(getApplicationContext()).startCountDown(BindPhoneManager.STATE_VOICE_COUNTDOWN,
				R.string.verify_phone_use_voice_tips_wait_2, 3000, "hour", this);
	}

	public void showCountDown(String text) {

		countDownView.setVisibility(View.VISIBLE);
		voiceTipsLayout.setVisibility(View.GONE);
		countDownView.setText(text);
	}

	/**
	 * The tip is formatted with "1GB", and any "1 GB" in the result is joined, so SpanUtils finds
	 * and colors the exact "1GB" text. If no span comes back, the plain string is shown.
	 */
	public void showTipText(int resID) {
		String str1 = getString(resID, "1GB");
		String str2 = "1GB";
		str1 = str1.replace("1 GB", str2);
		SpannableString ss = SpanUtils.setColorSpan(str1, str2, getResources()
				.getColor(R.color.edit_text_highlight));
		if (ss == null || ss.length() == 0) {
			verifyCodeTipView.setText(str1);
		} else {
			verifyCodeTipView.setText(ss);
		}
	}

	/**
	 * Also stops the countdown, so calling it from onCountDownEnded or onCreate ends any countdown
	 * still running.
	 */
	public void showVoiceTips() {
		countDownView.setVisibility(View.GONE);
		voiceTipsLayout.setVisibility(View.VISIBLE);

		BindPhoneManager.getInstance(getApplicationContext()).stopCountDown();
	}

	public void showErrorToast(int errorCode) {

		// Codes outside the four cases below keep the network-error message; for example -33007
		// shows the wrong-code message.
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
		ToastUtils.showLongResource(VerifyCodePreAudioActivity.this, nStringID);
	}

	/**
	 * The intent values are used only when both extras are present. If either is missing, both
	 * come from BackupSettings, so code and number stay a pair.
	 */
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (null != intent) {
			countryCode = intent.getStringExtra("extra_key_country_code");
			phoneNumber = intent.getStringExtra("extra_key_phone_number");

			if ((countryCode == null) || (phoneNumber == null)) {
				countryCode = BackupSettings.getInstance(this).getBindPhoneCountryCode();
				phoneNumber = BackupSettings.getInstance(this).getBindPhoneNumber();
			}
			// Copied after the fallback, so it always matches the pair actually chosen.
			phoneNumberCopy = phoneNumber;

		}

		// The local phone rule version is converted for reports only. It stays 0 when empty.
		String localCountryCode = DealPhoneManager.getInstance(this).getLocalTimeVersion();
		if (!TextUtils.isEmpty(localCountryCode)) {
			countryCodeNumber = CountryCodeHelper
					.toInt(localCountryCode);
		}

		// finish() only asks for the page to close; onCreate still goes on through initViews and
		// the steps after it.
		if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
			finish();
		}
	}

	/**
	 * A mobile account goes to MainActivity and an account with no token goes to login, both
	 * closing this page. Otherwise a data string ending in "bindsms/" plus six characters is
	 * verified: ".../bindsms/123456" splits into two parts and "123456" is filled in with
	 * send-code source 3. A second "bindsms/" gives three parts and nothing is filled.
	 */
	public void checkLaunchState() {
		UserInfo store = UserInfo.getInstance(KBackupApplication
				.mContext);
		if (Boolean.valueOf(store.isMobile())) {
			IntentHelper.startActivity(this, MainActivity.class);
			finish();
		} else if (!store.hasToken()) {
			IntentHelper.startActivity(this, UserLoginActivity.class);
			finish();
		} else {
			if (getIntent() != null) {
				String content = getIntent().getDataString();
				if (content != null) {
					String[] arr = content.split("bindsms/");
					if (arr.length == 2) {
						if (arr[1].length() == 6) {
							SendCodeStats.getInstance().setCode(3);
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
		// Read on every resume, so the same extra code is filled and verified again each time the
		// page comes back.
		String code = getIntent()
				.getStringExtra("extra_key_code_no");
		if (code != null && code.length() > 0) {
			fillAndVerifyCode(code);
		}
		// Paired with the clearing in onPause, so bind and verify results reach this page only
		// while it is resumed.
		BindPhoneManager.getInstance(getApplicationContext()).setBindCallback(this);
		BindPhoneManager.getInstance(getApplicationContext()).setVerifyResultListener(this);
		checkLaunchState();

		// Bind state is cleared on every resume, after the checks above.
		BindStateManager.getInstance(getApplicationContext()).clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BindPhoneManager.getInstance(this).setBindCallback(null);
		BindPhoneManager.getInstance(this).setVerifyResultListener(null);
	}

	private void initViews() {

		setContentView(R.layout.activity_verify_code_pre_audio);

		// One dialog object serves showVerifying and showLoading; only the text differs.
		loadingDialog = new LoadingDialog(this);
		// Shared by the title, back button, phone image, try-audio link, verify and resend
		// buttons.
		clickListener = new VerifyCodePreAudioClickListener(this);

		TextView title = (TextView) findViewById(R.id.custom_title_label);
		title.setText(R.string.str_complete_persional_info);
		title.setClickable(true);
		title.setOnClickListener(clickListener);
		ImageButton backImgButton = (ImageButton) findViewById(R.id.custom_title_btn_left);
		backImgButton.setOnClickListener(clickListener);

		ImageView img = (ImageView) findViewById(R.id.phone_num_img);
		img.setOnClickListener(clickListener);
		// For example code "86" and number "5550100" show as "+86 5550100".
		String phoneText = "+" + countryCode + " " + phoneNumber;
		verifyCodeTipView = (TextView) findViewById(R.id.tv_verify_code_tip);
		showTipText(R.string.mobile_bind_audio_oneg_tips);
		((TextView) findViewById(R.id.phone_num_tv)).setText(phoneText);

		tryAudioView = (TextView) findViewById(R.id.tv_voice_tips_try_audio);
		tryAudioView.setOnClickListener(clickListener);
		tryAudioView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voiceTipsLayout = (LinearLayout) findViewById(R.id.voice_tips_layout);
		codeEditText = (EditText) findViewById(R.id.et_verify_code);
		codeEditText.requestFocus();
		codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		codeEditText.setKeyListener(new DigitsKeyListener(false, true));
		codeEditText.addTextChangedListener(new VerifyCodePreAudioTextWatcher(this));

		verifyButton = (Button) findViewById(R.id.btn_verify_phone);
		verifyButton.setOnClickListener(clickListener);

		resendButton = (Button) findViewById(R.id.btn_verify_code_resend);
		resendButton.setOnClickListener(clickListener);

		countDownView = (TextView) findViewById(R.id.tv_voice_count_down);
		// Verify starts disabled; fillAndVerifyCode and setVerifyEnabledFor turn it on.
		setVerifyEnabled(false);
		reportStatistics(BindPhoneStats.code4);

		// Runs last because it needs tryAudioView, found above.
		initRequireCodeType();
	}

	private void initRequireCodeType() {

		requireCodeType = getIntent().getStringExtra(
				"extra_key_require_code_type");
		// A missing extra counts as "Resend", so any value but "Try Audio verification" shows the
		// resend label.
		if (requireCodeType == null) {
			requireCodeType = "Resend";
		}

		if ((tryAudioView != null) && (requireCodeType != null)) {

			if (requireCodeType
					.equals("Try Audio verification")) {
				tryAudioView.setText(getString(R.string.verify_phone_use_voice_tips_voice_2));
				reportStatistics(BindPhoneStats.code18);
			} else if (requireCodeType
					.equals("Resend")) {
				tryAudioView.setText(getString(R.string.str_resend));
			} else {
				tryAudioView.setText(getString(R.string.str_resend));
			}
		}
	}

	private void setVerifyEnabled(boolean flag) {

		// The null check covers calls made before initViews has found the button.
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

	/**
	 * Asks before a voice call is requested. The OK button is VoiceCallOkListener; the
	 * cancel button only closes the dialog.
	 */
	void showVoiceCallDialog() {
		// Inflated with no parent; setView below puts it into the dialog.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.voice_verification_dialog, null);
		Button okButton = (Button) dialogView.findViewById(R.id.btn_bind_phone_dialog_ok);
		Button cancelButton = (Button) dialogView.findViewById(R.id.btn_bind_phone_dialog_cancel);
		TextView phoneView = (TextView) dialogView.findViewById(R.id.tv_bind_phone_long_sub);
		if (errorDialogHolder == null) {
			errorDialogHolder = new AliDialogBuilder(this);
		}
		// The OK listener closes the dialog itself and starts the voice request.
		okButton.setOnClickListener(new VoiceCallOkListener(this));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});
		phoneView.setText("+" + countryCode + " " + phoneNumberCopy);
		errorDialogHolder.setView(dialogView);
		alertDialog = errorDialogHolder.show();
	}

	@Override
	public final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void finishBind() {
		BindStateManager.getInstance(VerifyCodePreAudioActivity.this).clear();
		finish();
	}

	/**
	 * Empty input shows the wrong-code toast and sends nothing. After verifyCode, the send-code
	 * source becomes 2 only if it is not already 3, set by the link path, or 4, set by
	 * fillAndVerifyCode, so an automatic source is kept.
	 */
	public void submitCode() {
		String codeString = codeEditText.getText().toString();
		if (TextUtils.isEmpty(codeString)) {
			ToastUtils.showLongResource(VerifyCodePreAudioActivity.this, R.string.str_verification_code_is_wrong);
			return;
		}
		BindPhoneManager.getInstance(getApplicationContext()).verifyCode(codeString, countryCode,
				phoneNumberCopy);
		if (SendCodeStats.getInstance().getCode() != 3 && SendCodeStats.getInstance().getCode() != 4) {
			SendCodeStats.getInstance().setCode(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2001 with RESULT_OK passes the result up and closes the page; any other
		// result leaves it open.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * A received code goes through the same verify click as a tap. Source 4 is set unless the link
	 * path has already set 3.
	 */
	private void fillAndVerifyCode(String code) {
		codeEditText.setText(code);
		setVerifyEnabled(true);
		if (SendCodeStats.getInstance().getCode() != 3) {
			SendCodeStats.getInstance().setCode(4);
		}
		verifyButton.performClick();
	}

	/**
	 * BindPhoneStats is one shared instance, so every field is set again before each report.
	 */
	private void reportStatistics(int action) {
		BindPhoneStats.getInstance().setPageShow(action);
		BindPhoneStats.getInstance().setRegionCode(
				CountryCodeHelper.toInt(countryCode));
		BindPhoneStats.getInstance().setPhoneNumber(phoneNumberCopy);
		BindPhoneStats.getInstance().setPver(countryCodeNumber);
		BindPhoneStats.getInstance().reportBindPhone();
	}

	@Override
	public void onBindingStart() {
		showVerifying();
	}

	/**
	 * Intermediate bind progress changes nothing on this page.
	 */
	@Override
	public void onBinding(String value, String phoneCode,
			String phoneNumber) {

	}

	@Override
	public void onBindComplete(String phoneNumber, String countryCode) {
		hideLoading();
		finishBind();
	}

	@Override
	public void onBindFail(Integer code) {
		hideLoading();
		showErrorToast(code.intValue());
	}

	@Override
	public void onCodeReceived(String code) {
		System.out.println("收到：onReceive");
		// The code is filled and verified at once, then the flags for statistics are set.
		fillAndVerifyCode(code);
		codeReceived = true;
		BindPhoneStats.getInstance().markGetCode();
	}

	@Override
	public void showLoadingDialog() {

	}

	@Override
	public void onRequestFailed(String code, String message) {
		hideLoading();
	}

	@Override
	public void onRequestCanceled(int errorCode) {
		hideLoading();
	}

	@Override
	public void onCountDownTick() {

	}

	@Override
	public void onVoiceRequested() {
		// The voice call was accepted, so the voice countdown restarts; its first update hides the
		// tips.
		hideLoading();
		requestVoiceCode();
	}

	@Override
	public void onVoiceFailed(int errorCode) {
		// The voice tips come back in place of the countdown, so another request can be made.
		hideLoading();
		showErrorToast(errorCode);
		countDownView.setVisibility(View.GONE);
		voiceTipsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCountDownUpdate(String value) {// 倒计时

		// Only the voice countdown drives this view; updates in the SMS state or any other state
		// are dropped.
		if (BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_SMS_COUNTDOWN) {
			return;
		}
		if (BindPhoneManager.getInstance(getApplicationContext()).getState() != BindPhoneManager.STATE_VOICE_COUNTDOWN) {
			return;
		}
		showCountDown(value);
	}

	@Override
	public void onCountDownEnded() {// 倒计时结束
		if (BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_SMS_COUNTDOWN) {
			return;
		}
		if (BindPhoneManager.getInstance(getApplicationContext()).getState() != BindPhoneManager.STATE_VOICE_COUNTDOWN) {
			return;
		}

		// The tips return first. With a network, CodeVerifySwitch starts with this page as
		// listener; without one, a toast shows and nothing starts.
		showVoiceTips();
		boolean isNetworkError = !NetworkUtils.isNetworkAvailable(this);
		if (isNetworkError) {
			KLog.info(KLog.KLogFeature.alone,
					"bind phone click dialog network unable");
			ToastUtils.showShortResource(this, R.string.toast_no_network_to_operate);
		} else {
			CodeVerifySwitch.getInstance(getApplicationContext()).setListener(
					VerifyCodePreAudioActivity.this);
			CodeVerifySwitch.getInstance(getApplicationContext()).start();
		}
	}

}
