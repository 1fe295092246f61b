/*
 * Runs a sign-up screen. onCreate builds an email-existence checker and its callback, then
 * onAccountChanged inflates the layout and wires up the email and password fields, the
 * password-visibility checkbox, the policy links and the sign-up button. Fields are checked when
 * they lose focus and again when sign-up is clicked. Each failure paints an error background and
 * calls showTip, which shares errorState and a lazily built popup with hideTip. A click that
 * passes every check sends a loading message to the LoginHandler, then passes the email and
 * password to the engine's register call along with that handler.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.RegisterPageReport;
import com.drarivik.kbackup.BmKInfoc.RegisterResultReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.NewGuidePopupWindow;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.utils.EmailExistenceChecker;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ResultCallback;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

public class UserRegisterActivity extends UserBaseActivity implements
		OnClickListener {

	/**
	 * Taken from the engine singleton in onCreate; its only use here is the register call at the
	 * end of the sign-up click path.
	 */
	private BackupEngineClient accountEngine = null;

	// 用户信息
	EditText emailEdit;
	EditText passwordEdit;
	CheckBox eyeCheckBox;

	private Button signUpButton;

	// 登录处理类
	private LoginHandler registerHandler;

	// 返回键被按下时处理
	private LoadingDialog backPressHandler;

	// 注册用
	private long startTime = 0;

	/**
	 * Checker and callback live as long as the activity; onDestroy resets the checker and drops
	 * both references.
	 */
	EmailExistenceChecker emailChecker = null;

	ResultCallback emailCheckListener = null;
	
	private NewGuidePopupWindow tipPopup = null;
	private TextView tipText = null;
	
	View emailErrorTip = null;
	View passwordErrorTip = null;
	
	/**
	 * Records which field owns the visible tip: showTip sets it to STATE_EMAIL or STATE_PASSWORD,
	 * and hideTip sets it to STATE_NONE. The focus listeners and the password filter compare
	 * against it so they hide only their own field's tip.
	 */
	int errorState = 0;
	private final int STATE_NONE = 0;
	private final int STATE_EMAIL = 1;
	private final int STATE_PASSWORD = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accountEngine = BackupEngineClient.getInstance();

		emailChecker = new EmailExistenceChecker();

		// A result is acted on only when checkResult is true and the email still equals the
		// current field text, so an answer for text the user has since edited is ignored. When
		// data0 is true, the error background and tip are applied through runOnUiThread.
		emailCheckListener = new ResultCallback() {
			@Override
			public final void onResult(String email, boolean checkResult,
					boolean data0, boolean data1) {
				if (checkResult && null != email
						&& email.equals(emailEdit.getEditableText().toString())) {
					if (data0) {
						runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								ViewBackgroundUtils
										.setBackground(emailEdit,
												R.drawable.user_register_edit_text_bg_error);
								
								showTip(emailErrorTip, R.string.email_has_exit, true);
								
								TabShowStats.reportTabShow(52);
							}
						});
					}
				}
			}
		};
		
		// Builds the whole layout and its listeners. The checker and its callback are created
		// above it, so both already exist when the email focus listener hands them to
		// checkEmailExists.
		onAccountChanged(currentAccount);

		backPressHandler = new LoadingDialog(this);
		// The same LoadingDialog goes to the handler and is also asked first in onKeyDown whether
		// it consumes the back key.
		this.registerHandler = new LoginHandler(this, backPressHandler);

		// 获取activity传过来的数据
		Intent intent = getIntent();
		// Stays 0 when there is no intent or the extra is missing; the value is only passed on to
		// the handler's setSourceType.
		byte planType = 0;
		if (intent != null) {
			planType = intent.getByteExtra(
					"user_register_option_page_plan",
					(byte) 0);
		}
		this.registerHandler.setSourceType(planType);
		RegisterPageReport.getInstance().markRegisterPage();
	}

	@Override
	protected void onDestroy() {
		if (this != null && emailEdit != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(emailEdit.getApplicationWindowToken(),
						0);
			}
		}
		// The page report is sent before the base class tears down; the checker is cleared
		// afterwards.
		RegisterPageReport.getInstance().report();
		super.onDestroy();
		if (emailChecker != null) {
			emailChecker.reset();
			emailChecker = null;
		}
		this.emailCheckListener = null;
	}

	@Override
	protected final void onAccountChanged(AccountInfo account) {
		// Sets the content view again on every call, so each view field below is fetched again and
		// every listener is attached to the new views.
		this.setContentView(R.layout.activity_user_register);
		View customTitle = findViewById(R.id.custom_title_btn_left);
		customTitle.setOnClickListener(this);
		customTitle = findViewById(R.id.custom_title_label);
		TextView titleView = (TextView) customTitle;
		titleView.setOnClickListener(this);
		titleView.setText(R.string.activity_title_register_sign_up);

		// 点击登录界面空白区，无反应
		findViewById(R.id.tv_empty).setOnTouchListener(
				new View.OnTouchListener() {
					// Consuming every touch on the blank area keeps it from reaching onTouchEvent,
					// so a tap there neither dismisses the tip nor hides the keyboard.
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// 初始化界面控件
		emailEdit = (EditText) findViewById(R.id.et_email);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		eyeCheckBox = (CheckBox) findViewById(R.id.switch_eye);
		signUpButton = (Button) findViewById(R.id.btn_sign_up);

		emailErrorTip = findViewById(R.id.email_error_tip);
		passwordErrorTip = findViewById(R.id.password_error_tip);
		
		// 监听控件
		emailEdit.setOnClickListener(this);
		passwordEdit.setOnClickListener(this);
		eyeCheckBox.setOnClickListener(this);
		signUpButton.setOnClickListener(this);

		// 添加对password变化事件的监听。根据是否输入内容来决定查看密码按钮是否显示
		passwordEdit.addTextChangedListener(new ActivityTextWatcher(this) {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The eye checkbox is shown only while the password field holds text.
				if (TextUtils.isEmpty(passwordEdit.getText())) {
					eyeCheckBox.setVisibility(View.GONE);
				} else {
					eyeCheckBox.setVisibility(View.VISIBLE);
				}
			}
		});

		// The base LengthFilter trims input to 20 characters. Any inserted text that contains an
		// invalid character is then rejected entirely, even the part that would fit. If the field
		// already holds 20 characters and more is typed, the too-long tip appears. For example,
		// typing a 21st character yields an empty insertion plus the tip. Otherwise, an open
		// password tip is hidden.
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) {
			@Override
			public final CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				CharSequence filterSource = super.filter(source, start, end,
						dest, dstart, dend);
				if (IntentHelper.containsInvalidChar(source)) {
					filterSource = "";
				} else if (dest != null
						&& dest.length() >= 20
						&& source != null && source.length() > 0) {
					UserRegisterActivity.this.runOnUiThread(new Runnable() {
						public final void run() {
							showTip(passwordErrorTip, R.string.user_error_password_more_than_twenty, false);
						}
					});
				} else if (errorState == STATE_PASSWORD) {
					UserRegisterActivity.this.runOnUiThread(new Runnable() {
						public final void run() {
							hideTip();
						}
					});
				}
				return filterSource;
			}
		} });

		// Matches the font reset done after each input-type switch in onClick, since password
		// input types use a monospace typeface.
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		TextView policyTextview = (TextView) findViewById(R.id.tv_policy_tips);

		// 去掉条款链接的下划线
		if (policyTextview != null) {

			// Each URLSpan is swapped for a URLSpanNoUnderline with the same URL over the same
			// start and end, keeping the links but restyling them.
			SpannableString sp = new SpannableString(
					policyTextview.getText());
			URLSpan[] spans = sp.getSpans(0, sp.length(), URLSpan.class);

			for (URLSpan span : spans) {
				int start = sp.getSpanStart(span);
				int end = sp.getSpanEnd(span);

				sp.removeSpan(span); // 去掉默认的样式

				sp.setSpan(new URLSpanNoUnderline(this, span
						.getURL()), start, end, 0);

			}
			policyTextview.setText(sp);
		}

		policyTextview.setMovementMethod(SafeLinkMovementMethod
				.getInstance());

		// Prefills the email from the stored account; the check at the end marks email input only
		// when this value is non-null and non-empty.
		String userName = AccountUtils.getAccountEmail();
		emailEdit.setText(userName);
		emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss with text present, a badly formed email gets the error background
				// and tip, while a well-formed one starts the asynchronous existence check
				// answered in emailCheckListener. On focus gain, only an email-owned tip is
				// hidden.
				if (!hasFocus) {
					// lost focus
					if (emailEdit.length() > 0 && emailEdit.length() > 0) {
						String email = emailEdit.getEditableText().toString();
						if (!StringUtils.isEmpty(email)) {
							if (!IntentHelper.isValidEmail(email)) {
								ViewBackgroundUtils
										.setBackground(emailEdit,
												R.drawable.user_register_edit_text_bg_error);
								
								showTip(emailErrorTip, R.string.user_error_email_format_incorrect, true);
							} else {
								// check existence
								emailChecker.checkEmailExists(emailCheckListener, email);
							}
						}
					}
				} else {
					if (errorState == STATE_EMAIL) {
						hideTip();
					}
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus with an empty field skips the check, so the error appears only for
				// text that fails isValidPassword.
				if (!hasFocus) {
					if (passwordEdit.length() > 0) {
						String password = passwordEdit.getEditableText()
								.toString();
						if (!IntentHelper.isValidPassword(password)) {
							ViewBackgroundUtils
									.setBackground(passwordEdit,
											R.drawable.user_register_edit_text_bg_error);
							
							showTip(passwordErrorTip, R.string.user_error_password_format_incorrect, false);
						}
					}
				} else {
					if (errorState == STATE_PASSWORD) {
						hideTip();
					}
				}
			}
		});
		
		if (userName != null && !userName.equals("")) {
			RegisterPageReport.getInstance().markEmailInput();
		}
	}

	/**
	 * On a touch down, an open tip is dismissed first and the keyboard stays up; only when no tip
	 * was hidden is the keyboard hidden. Any other action is left unhandled.
	 */
	public boolean onTouchEvent(MotionEvent ev) {		
    	boolean handled = false;
		
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hideTip()) {
				handled = true;
				break;
			}
			handled = InputMethodUtils.hideSoftInput(this);
			break;
		default:
			break;
		}
    	
    	return handled ? true : false;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// The title back button and the title label behave the same: they record register click 1
		// and close the screen.
		switch (v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label: {
			RegisterPageReport.getInstance().setRegisterClick((byte) 1);
			finish();
			break;
		}
		case R.id.switch_eye:
			final Editable editable = passwordEdit.getText();
			if (eyeCheckBox.isChecked()) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 显示密码
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
			}
			passwordEdit.setTypeface(Typeface.SANS_SERIF);
			// setEnabled 或 setInputType 会引起光标移动至开始
			if (editable instanceof Spannable) {
				// A negative selection end means there is no cursor, so the cursor goes to the end
				// of the text. For example, with the cursor after character 5 of 8, it is put back
				// at 5.
				final int selection = Selection
						.getSelectionEnd((Spannable) editable);
				passwordEdit
						.setSelection(selection < 0 ? editable.length()
								: selection);
			}
			break;
		// Checks run in this order: empty email, email format, password format, network. The first
		// failure reports a result code (1 for either email case, 2 for the password, 9 for no
		// network) and the elapsed time since startTime, then stops. Both backgrounds are reset
		// first so earlier error colouring does not linger.
		case R.id.btn_sign_up: { // 点击注册按钮
			RegisterPageReport.getInstance().setRegisterClick((byte) 2);
			LoginPageReporter.reportLoginClick(20);
			startTime = System.currentTimeMillis();
			String email = emailEdit.getText().toString();
			String pwd = passwordEdit.getText().toString();

			// 先把输入框背景恢复到默认的颜色
			ViewBackgroundUtils
					.setBackground(emailEdit, R.drawable.user_register_edit_text_bg);
			ViewBackgroundUtils.setBackground(passwordEdit,
					R.drawable.user_register_edit_text_bg);

			// 是否输入了email
			if (TextUtils.isEmpty(email)) {
				ViewBackgroundUtils
						.setBackground(emailEdit,
								R.drawable.user_register_edit_text_bg_error);
				InputMethodUtils.showSoftInput(this, emailEdit);
				
				showTip(emailErrorTip, R.string.user_error_enter_your_email, true);
				UserRegisterActivity.reportSignUpStat(
						(byte) 1,
						(int) (System.currentTimeMillis() - startTime));

				TabShowStats.reportTabShow(54);
				break;
			}
			// Email格式是否正确
			if (!IntentHelper.isValidEmail(email)) {
				UserRegisterActivity.reportSignUpStat(
						(byte) 1,
						(int) (System.currentTimeMillis() - startTime));

				TabShowStats.reportTabShow(54);

				ViewBackgroundUtils
						.setBackground(emailEdit,
								R.drawable.user_register_edit_text_bg_error);
				InputMethodUtils.showSoftInput(this, emailEdit);
				
				showTip(emailErrorTip, R.string.user_error_email_format_incorrect, true);
				break;
			}
			// Password格式是否正确
			if (!IntentHelper.isValidPassword(pwd)) {
				UserRegisterActivity.reportSignUpStat(
						(byte) 2,
						(int) (System.currentTimeMillis() - startTime));

				TabShowStats.reportTabShow(55);

				ViewBackgroundUtils.setBackground(passwordEdit,
						R.drawable.user_register_edit_text_bg_error);
				InputMethodUtils.showSoftInput(this, passwordEdit);
				
				showTip(passwordErrorTip, R.string.user_error_password_format_incorrect, false);
				break;
			}
			// 是否有网络
			if (!NetworkUtils.isNetworkAvailable(this)) {
				KLog.info(KLogFeature.regist, "no net");
				UserRegisterActivity
						.reportSignUpStat(
								(byte) 9,
								(int) (System.currentTimeMillis() - startTime));
				// The no-network case shows only a toast; no field tip or error background is set.
				ToastUtils.showShortResource(KBackupApplication.mContext,
						R.string.user_error_no_connection);

				// 注册失败请您检查网络
				break;
			}

			// 关闭输入键盘
			KLog.info(KLogFeature.regist,
					"========== acme regist start =========");
			InputMethodUtils.hideSoftInput(this);

			// The loading message goes to the handler before register is called, so the loading
			// text is queued ahead of the request.
			Bundle data = new Bundle();
			data.putString("msg", KBackupApplication.mContext.getResources()
					.getString(R.string.str_loading_reg));

			Message msg = registerHandler
					.obtainMessage(8001);
			msg.setData(data);

			registerHandler.sendMessage(msg);

			// set register start time
			registerHandler.setRegistTime(startTime);

			// 开始注册
			accountEngine.register(email, pwd, "", registerHandler);
			break;
		}
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时，去掉 ProgressDialog
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The back key is consumed in order of priority: the loading dialog first, then an
			// open tip. Only when neither handles it is click 1 recorded and the activity
			// finished. Other keys return false without calling the base class.
			boolean handled = backPressHandler.handleBackPressed();
			
			if (false == handled) {
				handled = hideTip();
			}
			
			if (false == handled) {
				RegisterPageReport.getInstance().setRegisterClick((byte) 1);
				finish();
			}
			
			return handled;
		}
		return false;
	}

	// 注册结果
	private static void reportSignUpStat(byte result, int costTime) {
		// Sets result and time on the shared report instance, then sends it.
		RegisterResultReport report = RegisterResultReport.getInstance();

		report.setRegisterResult(result);
		report.setRegisterTime(costTime);
		report.report();
	}

	@Override
	protected void onResume() {
		// statsReported from the base class limits the tab-show report to the first resume that
		// finds it false.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(2);
		}
		super.onResume();
	}


	/**
	 * The popup and its white TextView are created on the first call and reused afterwards; the
	 * offset comes from R.dimen.tip_right_offset. Only one field's marker is visible at a time.
	 * The email tip sits below its anchor (setBottom) and the password tip above (setTop), and
	 * errorState is updated to match.
	 */
	private void showTip(View target, int resId, boolean email) {
		if (tipPopup == null) {
			tipPopup = new NewGuidePopupWindow(this);
			tipText = new TextView(this);
			tipText.setTextColor(Color.WHITE);
			tipPopup.addContentView(tipText);
		}
		tipText.setText(resId);
		int offX = (int) this.getResources().getDimension(R.dimen.tip_right_offset);
		if (email) {
			emailErrorTip.setVisibility(View.VISIBLE);
			passwordErrorTip.setVisibility(View.INVISIBLE);
			tipPopup.setBottom();
			errorState = STATE_EMAIL;
		} else {
			emailErrorTip.setVisibility(View.INVISIBLE);
			passwordErrorTip.setVisibility(View.VISIBLE);
			tipPopup.setTop();
			errorState = STATE_PASSWORD;
		}
		tipPopup.show(target, offX);
	}

	/**
	 * Always clears errorState, even when no popup exists yet. The return value is the popup's
	 * hide result, or false if the popup was never built, and onTouchEvent and onKeyDown use it to
	 * decide whether the event was consumed.
	 */
	final boolean hideTip() {
		boolean handled = false;
		errorState = STATE_NONE;
		if (tipPopup != null) {
			emailErrorTip.setVisibility(View.INVISIBLE);
			passwordErrorTip.setVisibility(View.INVISIBLE);
			handled =  tipPopup.hide();
		}
		return handled;
	}
	
	/**
	 * Keeps URLSpan's click behaviour but draws the link without an underline, in
	 * registe_policy_url_color read from the held activity's resources.
	 */
	class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline (UserRegisterActivity t, String url) {
			
			super(url);
			
			activity = t;

		}

		UserRegisterActivity activity = null;
		@Override
		public void onClick(View widget) {
			super.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(activity.getResources().getColor(R.color.registe_policy_url_color));
		}
	}
}
