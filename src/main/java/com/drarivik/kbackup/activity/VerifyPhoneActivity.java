/*
 * Screen where the user picks a country and enters a phone number to bind. Confirming asks a
 * verify-code switch for a code and moves on to VerifyCodeActivity. The country-code field,
 * country label and format hint are refreshed from the current CountryCode, including after
 * SelectCountryCodeActivity returns. Request progress arrives through the VerifyTimerListener
 * callbacks, which this activity receives only between onResume and onPause. A failed request
 * starts a countdown dialog that retries; if the countdown ends while the screen is in the
 * background, pendingVerify defers the retry to the next onResume.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper.CountryCode;
import com.drarivik.kbackup.activity.helper.VerifyTimerListener;
import com.drarivik.kbackup.backup.ContactsRestorer;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.CountdownCallback;
import com.drarivik.kbackup.ui.dialog.CountdownProgressDialog;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyPhoneActivity extends BaseActivity implements
		VerifyTimerListener {
	private static int timeoutMillis = 25000;

	/**
	 * onCreate loads this from CountryCodeHelper and onActivityResult replaces it.
	 * updateCountryViews, startVerifyCode and onRequestFailed dereference it, so it must be
	 * non-null by then.
	 */
	CountryCode countryCode = null;

	TextView selectCountryText;
	EditText phoneNumberEdit;
	EditText countryCodeEdit;
	private VerifyPhoneClickListener clickListener = null;

	// 确认提示
	AliDialogBuilder confirmDialogBuilder = null;
	/**
	 * Set by showConfirmDialog; the confirm dialog's OK and cancel listeners dismiss it.
	 */
	AlertDialog2 confirmDialog = null;

	// bindtips
	AliDialogBuilder bindTipsDialogBuilder = null;
	/**
	 * Set by showBindTipsDialog; BindTipsOkListener dismisses it.
	 */
	AlertDialog2 bindTipsDialog = null;
	Button verifyButton = null;

	String[] countryCodes = null;
	private VerifyPhoneCountryWatcher countryCodeWatcher;

	/**
	 * showConfirmDialog opens the dialog only when this is non-empty; otherwise it shows the
	 * format-error toast.
	 */
	String countryCodeCheck = "";

	String countryCodeNumber = "";

	// 针对不同的版本
	int errorCodeType = 0;
	private TextView formatExampleText; // 展示输入号码的例子

	boolean selectingCountry = false; // 是否是选择国家后更新+86的状态的

	LoadingDialog loadingDialog;

	// 布尔值：返回桌面或者程序切出到后台再回到前台需要再次请求问题
	boolean pendingVerify = false;

	// 进度对话框
	CountdownProgressDialog progressDialog = null;

	/**
	 * 设置验证按钮是否可用，并更新文字颜色
	 */
	void setVerifyButtonEnabled(boolean enabled) {
		if (verifyButton != null) {
			verifyButton.setEnabled(enabled);
			// Enabled uses white text and disabled uses the greyed colour, the same colour the
			// delayed runnable in onCreate applies.
			if (enabled) {
				verifyButton.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				verifyButton.setTextColor(getResources().getColor(
						R.color.button_text_color_unable));
			}
		}
	}

	/**
	 * 去掉+、-和空白
	 */
	static String stripNumber(String number) {
		// Removes every plus sign, hyphen and whitespace character. For example, "+ 86-10 1234"
		// becomes " 86-10 1234", then " 8610 1234", then "86101234". A null argument throws
		// NullPointerException.
		return number.replaceAll("\\u002B", "").replaceAll("-", "")
				.replaceAll("\\s", "");
	}

	/**
	 * 号码无法绑定时弹出提示对话框
	 */
	void showBindTipsDialog(String errorType) {
		// code holds the country-code digits; it is sent to stats as the region code at the end of
		// this method.
		String code = getPhoneNumber();
		View view = LayoutInflater.from(this).inflate(
				R.layout.bind_phone_tips_dialog, null);
		Button okButton = (Button) view
				.findViewById(R.id.btn_bind_phone_dialog_ok);
		TextView titleText = (TextView) view
				.findViewById(R.id.tv_bind_phone_title);
		TextView contentText = (TextView) view
				.findViewById(R.id.tv_bind_phone_content_1);
		TextView longSubText = (TextView) view
				.findViewById(R.id.tv_bind_phone_long_sub);
		// The builder is reused across calls, so only the first call creates it; each call gives
		// it a freshly inflated view.
		if (bindTipsDialogBuilder == null) {
			bindTipsDialogBuilder = new AliDialogBuilder(this);
		}
		okButton.setOnClickListener(new BindTipsOkListener(this));
		// errorType is parsed with CountryCodeHelper.toInt. Types 1 and 3 show the unavailable
		// text without the long sub-line, type 2 shows the long text with it, and any other value
		// keeps the layout's own texts and sets no page code.
		int type = CountryCodeHelper.toInt(errorType);
		String countryName = selectCountryText.getText().toString();
		titleText.setText(getString(R.string.verify_phone_error_dialog_title)
				+ ": " + countryName);
		switch (type) {
		case 1:
			contentText
					.setText(R.string.verify_phone_error_dialog_info_unavaliable);
			longSubText.setVisibility(View.GONE);
			BindPhoneStats.getInstance().setPageShow(
					BindPhoneStats.code11);
			break;
		case 2:
			contentText.setText(R.string.verify_phone_error_dialog_info_long);
			longSubText.setVisibility(View.VISIBLE);
			BindPhoneStats.getInstance().setPageShow(
					BindPhoneStats.code12);
			break;
		case 3:
			contentText
					.setText(R.string.verify_phone_error_dialog_info_unavaliable);
			longSubText.setVisibility(View.GONE);
			BindPhoneStats.getInstance().setPageShow(
					BindPhoneStats.code13);
			break;
		default:
			break;
		}
		bindTipsDialogBuilder.setView(view);
		bindTipsDialog = bindTipsDialogBuilder.show();
		// The report is sent for every errorType, including unknown ones.
		BindPhoneStats.getInstance().setRegionCode(
				CountryCodeHelper.toInt(code));
		BindPhoneStats.getInstance().setPhoneNumber(countryCodeNumber);
		BindPhoneStats.getInstance().setPver(errorCodeType);
		BindPhoneStats.getInstance().reportBindPhone();
	}

	/**
	 * 弹出确认号码对话框
	 */
	void showConfirmDialog() {
		String code = getPhoneNumber();
		// The country-code digits and countryCodeCheck must both be non-empty; otherwise no dialog
		// is built and a format-error toast appears.
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(countryCodeCheck)) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.voice_verification_dialog, null);
			Button okButton = (Button) view
					.findViewById(R.id.btn_bind_phone_dialog_ok);
			Button cancelButton = (Button) view
					.findViewById(R.id.btn_bind_phone_dialog_cancel);
			TextView titleText = (TextView) view
					.findViewById(R.id.tv_bind_phone_title);
			TextView contentText = (TextView) view
					.findViewById(R.id.tv_bind_phone_content_1);
			TextView longSubText = (TextView) view
					.findViewById(R.id.tv_bind_phone_long_sub);
			titleText.setText(R.string.str_verify_phone_number);
			contentText.setText(R.string.verify_phone_confirm_dialog_content);
			okButton.setText(R.string.verify_phone_confirm_dialog_ok_btn);
			if (confirmDialogBuilder == null) {
				confirmDialogBuilder = new AliDialogBuilder(this);
			}
			okButton.setOnClickListener(new PhoneConfirmOkListener(this));
			cancelButton.setOnClickListener(new PhoneConfirmCancelListener(this));
			// Shows the number being confirmed; for example, code "86" and countryCodeNumber "123"
			// give "+86 123".
			longSubText.setText("+" + code + " " + countryCodeNumber);
			confirmDialogBuilder.setView(view);
			confirmDialog = confirmDialogBuilder.show();
		} else {
			KLog.error(KLogFeature.alone, "showConfirmAlertDialog phone number error");
			ToastUtils.showShortResource(this,
					R.string.str_the_phone_number_format_is_incorrect);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取当前版本
		String currentTimeVersion = DealPhoneManager.getInstance(VerifyPhoneActivity.this)
				.getLocalTimeVersion();

		// Country data is loaded before setContentView because updateCountryViews, called later in
		// onCreate, reads countryCode.
		countryCode = CountryCodeHelper.getCountryCode(this);
		countryCodes = getResources().getStringArray(R.array.country_code);

		// Without a stored time version, errorCodeType stays 0. Whatever it holds is sent as pver
		// in the stats reports from this screen.
		if (!TextUtils.isEmpty(currentTimeVersion)) {
			errorCodeType = CountryCodeHelper
					.toInt(currentTimeVersion);
		}

		setContentView(R.layout.activity_verify_phone);
		clickListener = new VerifyPhoneClickListener(this, (byte) 0);
		TextView backTextView = (TextView) findViewById(R.id.custom_title_label);
		backTextView.setText(R.string.str_complete_persional_info);
		backTextView.setClickable(true);
		backTextView.setOnClickListener(clickListener);
		((ImageButton) findViewById(R.id.custom_title_btn_left))
				.setOnClickListener(clickListener);
		verifyButton = (Button) findViewById(R.id.btn_verify_phone);
		verifyButton.setOnClickListener(clickListener);
		findViewById(R.id.rl_select_country).setOnClickListener(clickListener);
		selectCountryText = (TextView) findViewById(R.id.tv_select_country_text);
		countryCodeEdit = (EditText) findViewById(R.id.et_country_code);
		// Only typed input is limited to digits; updateCountryViews writes text such as "+ 86"
		// here through setText, which is why getPhoneNumber strips plus signs, hyphens and spaces.
		countryCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		countryCodeWatcher = new VerifyPhoneCountryWatcher(this, (byte) 0);
		countryCodeEdit.addTextChangedListener(countryCodeWatcher);
		countryCodeEdit
				.setOnFocusChangeListener(new VerifyPhoneFocusListener(this, (byte) 0));
		countryCodeEdit
				.setOnKeyListener(new VerifyPhoneKeyListener(this, (byte) 0));

		phoneNumberEdit = (EditText) findViewById(R.id.et_phone_number); // 手机号码
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		phoneNumberEdit
				.setKeyListener(new DigitsKeyListener(false, true));
		phoneNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneNumberEdit
				.addTextChangedListener(new VerifyPhoneNumberWatcher(this, (byte) 0));
		formatExampleText = (TextView) findViewById(R.id.format_example_tv);

		phoneNumberEdit.requestFocus();

		String phoneNumber = ContactsRestorer.getPhoneNumber(this);
		System.out.println("手机号码：" + phoneNumber);
		String prefsCode = CountryCodeHelper.getPrefsCode(this);
		if (TextUtils.isEmpty(phoneNumber)) {
			// When no device number is found, the soft keyboard is requested for the number field
			// after a 200 ms delay on the main-thread Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(phoneNumberEdit, 0);
					}
				}
			}, 200);

		} else {
			// The device number pre-fills the field only when the saved prefs code equals the dial
			// code. The leading "+<dial code>" is stripped first, so "+8612345" with dial code 86
			// becomes "12345".
			int countryCodeNumber = countryCode.dialCode;
			if (prefsCode != null && !TextUtils.isEmpty(prefsCode)
					&& prefsCode.equals("" + countryCodeNumber)) {
				phoneNumberEdit.setText(phoneNumber.replaceFirst("\\u002B"
						+ countryCodeNumber, ""));
			}
			BindPhoneStats.getInstance().markGetPhone();
		}

		// An empty number field disables the verify button 300 ms later, the same state that
		// setVerifyButtonEnabled(false) produces.
		if (TextUtils.isEmpty(phoneNumberEdit.getText().toString())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (verifyButton != null) {
						verifyButton.setEnabled(false);
						verifyButton.setTextColor(getResources().getColor(
								R.color.button_text_color_unable));

					}
				}
			}, 300);
		}

		updateCountryViews();
		updatePhoneTextSize(phoneNumberEdit.getText() == null ? ""
				: phoneNumberEdit.getText().toString());

		// 点击绑定界面显示上报
		BindPhoneStats.getInstance().setPageShow(
				BindPhoneStats.code1); // 绑定手机页面展示

		// 添加版本
		BindPhoneStats.getInstance().setPver(errorCodeType);

		BindPhoneStats.getInstance().reportBindPhone();

		// showLoadingDialog and dismissLoadingDialog do nothing while this is null.
		loadingDialog = new LoadingDialog(this);
		/* 读取本地保存的值 */
		String phoneNumberToVerify = BackupSettings.getInstance(this)
				.getBindPhoneNumber();
		String rawCodeToVerify = BackupSettings.getInstance(this)
				.getBindPhoneCountryCode();
		// A number and country code saved in BackupSettings skip the input step. The switch is
		// enabled and startVerifyCode opens VerifyCodeActivity at once, which also finishes this
		// activity when the network is up.
		if (!TextUtils.isEmpty(phoneNumberToVerify)
				&& !TextUtils.isEmpty(rawCodeToVerify)) {
			CodeVerifySwitch.getInstance((Context) this).setEnabled(true);
			startVerifyCode(phoneNumberToVerify, rawCodeToVerify);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// to notify this activity
		// that the network request of obtaining sms code has finished.
		CodeVerifySwitch.getInstance(getApplicationContext()).setListener(
				(VerifyTimerListener) this);

		// 倒计时结束时不在前台，则恢复后重新请求
		if (pendingVerify) {
			// The retry uses the number and code saved in BackupSettings, not the arguments given
			// to onRequestFailed.
			String phoneNumberToVerify = BackupSettings.getInstance(this)
					.getBindPhoneNumber();
			String rawCodeToVerify = BackupSettings.getInstance(this)
					.getBindPhoneCountryCode();
			if (!TextUtils.isEmpty(phoneNumberToVerify)
					&& !TextUtils.isEmpty(rawCodeToVerify)) {
				startVerifyCode(phoneNumberToVerify, rawCodeToVerify);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// to tell this activity
		// not to observe the network request of obtaining sms code.
		CodeVerifySwitch.getInstance((Context) this).setListener(
				(VerifyTimerListener) null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Request 1001 comes back from the country picker started by
		// startSelectCountry. Request 1002 comes back from VerifyCodeActivity, and its result code
		// is passed on to this activity's caller before finishing.
		if (resultCode == RESULT_OK) {
			// 选择国家返回刷新ui
			if (1001 == requestCode) {
				if (data != null) {
					CountryCode country = (CountryCode) data
							.getSerializableExtra("extra_key_country_code");

					countryCode = country;
					// 说明是选择国家才更新+86状态
					selectingCountry = true;
					// selectingCountry brackets this refresh, so it reads true only while
					// updateCountryViews runs because of a country pick.
					updateCountryViews();
					selectingCountry = false;
				}
			} else if (requestCode == 1002) {
				setResult(resultCode);
				finish();
			}
		}
	}

	/**
	 * 更新控件
	 */
	private void updateCountryViews() {
		// Writes "+ " followed by the dial code, so 86 gives "+ 86". A non-empty localName takes
		// precedence over name, and the format example is always passed as visible.
		int code = countryCode.dialCode;
		String codeText = "+ " + code;
		countryCodeEdit.setText(codeText);
		if (countryCode.localName == null || countryCode.localName.length() == 0) {
			selectCountryText.setText(countryCode.name);
		} else {
			selectCountryText.setText(countryCode.localName);
		}
		updateFormatExample("" + countryCode.formatExample, true);
	}

	/**
	 * 更新输入号码例子
	 * 
	 * @param formatNumber
	 *            代码例子
	 */
	void updateFormatExample(String formatNumber, boolean isvisible) {
		// The hint is hidden when isvisible is false or the example is empty. Otherwise ASCII and
		// full-width colons are removed, so "12：34" becomes "1234" inside the parentheses.
		if (!isvisible) {
			formatExampleText.setVisibility(View.GONE);
			return;
		}
		if (TextUtils.isEmpty(formatNumber)) {
			formatExampleText.setVisibility(View.GONE);
			return;
		}
		formatNumber = formatNumber.replace(":", "");
		formatNumber = formatNumber.replace("：", "");
		formatExampleText.setVisibility(View.VISIBLE);
		formatExampleText.setText("(" + getString(R.string.verify_phone_format_example) + " "
				+ formatNumber + ")");
	}

	/**
	 * 跳转至选择国家代码界面
	 */
	public final void startSelectCountry() {

		// The current country is sent under the same extra key that onActivityResult reads back
		// for request 1001.
		Intent intent = new Intent(this, SelectCountryCodeActivity.class);
		intent.putExtra("extra_key_country_code", countryCode);
		startActivityForResult(intent, 1001);
	}

	/**
	 * 
	 * @param number
	 *            不带"+"的手机号
	 */
	public final void startVerifyCode(String number, String rawCode) {
		// Both arguments must be non-empty and the network must be up. Only then is
		// VerifyCodeActivity opened with the code, the number and the country's requireCodeType,
		// and this activity finishes.
		if (!TextUtils.isEmpty(rawCode) && !TextUtils.isEmpty(number)) {
			if (!NetworkUtils.isNetworkAvailable(VerifyPhoneActivity.this)) {
				KLog.error(KLogFeature.alone, "network unable");
				ToastUtils.showShortResource(VerifyPhoneActivity.this,
						R.string.toast_no_network_to_operate);

			} else {
				// 进入新界面
				Intent intent = new Intent(VerifyPhoneActivity.this,
						VerifyCodeActivity.class);
				intent.putExtra("extra_key_country_code", rawCode);
				intent.putExtra("extra_key_phone_number", number);
				intent.putExtra("extra_key_require_code_type",
						countryCode.requireCodeType);
				startActivityForResult(intent, 1002);

				finish();

			}
		} else {
			KLog.error(KLogFeature.alone, "startVerifyCodeActivity phone number error");
			ToastUtils.showShortResource(VerifyPhoneActivity.this,
					R.string.str_the_phone_number_format_is_incorrect);
		}
	}

	/**
	 * Returns the digits of the country-code field, not the number field; for example, "+ 86"
	 * gives "86". It strips the same characters as stripNumber.
	 */
	final String getPhoneNumber() {
		// 将国家代码输入框中的+、-和空白去掉，只留下数字
		String numberObtained = countryCodeEdit.getText().toString()
				.replaceAll("\\u002B", "").replaceAll("-", "")
				.replaceAll("\\s", "");
		return numberObtained;

	}

	/**
	 * 未输入号码时显示提示文字，需动态设置字号
	 */
	public final void updatePhoneTextSize(String phoneNumber) {

		// Only the Russian interface, whose hint is long, changes size: 14sp while empty so the
		// hint fits, 18sp once digits are entered.
		if (TextUtils.equals(BackupSettings.getInstance(getApplicationContext())
				.loadLocale(this).getLanguage(), AccountInfo.LANGUAGE_CODE_3)) {
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				phoneNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 联网请求短信验证码时显示给定的“加载中”搜索条.
	 */
	@Override
	public final void showLoadingDialog() {
		// Shows the dialog only if onCreate has already created it.
		if (loadingDialog != null) {
			loadingDialog.show(1, R.string.str_loading);
		}
	}

	/**
	 * 联网请求短信验证码时，请求失败则执行该函数，重新请求验证码
	 */
	@Override
	public final void onRequestFailed(final String phoneNumber, final String rawCode) {

		// The countdown dialog runs and then retries startVerifyCode with the same number and
		// code; the current country's requireCodeType is saved in BackupSettings.
		dismissLoadingDialog();
		// 弹出进度对话框
		progressDialog = new CountdownProgressDialog(this,
				phoneNumber, rawCode);
		progressDialog.switchToPhoneLayout();
		progressDialog.setCallback(new CountdownCallback() {
			@Override
			public void onCountdownFinished() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A non-null listener on the switch means this activity is resumed, because
				// onResume sets it and onPause clears it, so the retry runs at once. Otherwise
				// pendingVerify makes onResume retry.
				if (CodeVerifySwitch.getInstance(getApplicationContext())
						.getListener() != null) {
					startVerifyCode(phoneNumber, rawCode);
				} else {
					pendingVerify = true;
				}
			}
		});
		progressDialog.show();

		// 记录请求验证码的类型
		BackupSettings.getInstance(KBackupApplication.mContext)
				.setBindPhoneRequireCode(countryCode.requireCodeType);

	}

	/**
	 * 联网请求短信验证码时，若请求过程出现错误，则调用该函数
	 */
	@Override
	public final void onRequestCanceled(int eventType) {
		dismissLoadingDialog();
		// Event types not listed fall back to the network-error title; each of the four listed
		// codes has its own message.
		int message = R.string.delete_net_err_alert_title;
		switch (eventType) {
		case -33004:
			message = R.string.str_the_phone_number_format_is_incorrect;
			break;
		case -33005:
			message = R.string.str_the_phone_number_has_been_bound;
			break;
		case -33006:
			message = R.string.str_can_not_send_sms;
			break;
		case -33007:
			message = R.string.str_verification_code_is_wrong;
			break;
		}
		ToastUtils.showShortResource(VerifyPhoneActivity.this, message);
	}
	
	@Override
	public final void hideLoading() {
		// Dismisses only the loading dialog; any countdown dialog stays open.
		dismissLoadingDialog();
	}
}
