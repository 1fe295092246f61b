/*
 * Login screen for a returning user that puts the sign-in method used last at the top and the
 * other methods below it. onCreate reads the previous account type from UserInfo and detaches the
 * Google, Facebook, email-input and email-button views from the root layout. It then adds each of
 * them back into either the last-login container or the other-options container. The Google
 * helper, the Facebook helper and the email login all report to the same LoginHandler, which also
 * holds the loading dialog, and activity results are forwarded to both helpers. Email login is
 * checked locally before BackupEngineClient.login is called, and the back key needs two presses
 * within two seconds to exit.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.FacebookLoginHelper;
import com.drarivik.kbackup.net.GoogleSignInHelper;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LastStateLoginActivity extends UserBaseActivity implements
		View.OnClickListener {
	private ViewGroup rootLayout;
	private View lastLoginLogoLayout;
	private ImageView logoImage;
	private ViewGroup lastLoginStateLayout;
	private ViewGroup otherLoginStateLayout;
	private TextView registerNewAccountText;
	private View inputLayout;
	private EditText accountEdit;
	private EditText passwordEdit;
	private CheckBox eyeSwitch;
	private Button loginButton;
	private TextView forgetKeyText;
	private View googlePlusLayout;
	private View facebookLayout;
	private Button emailLoginButton;

	/**
	 * Runs Google sign-in; its isAvailable result decides whether the Google option is shown.
	 */
	private GoogleSignInHelper loginManager;
	/**
	 * Created in the logged-in state and bound to the root layout; it gets this activity's
	 * onCreate state and activity results.
	 */
	private FacebookLoginHelper socialLoginHelper;
	/**
	 * Passed to both helpers and to the engine login call, and receives the loading message 8001
	 * from startLogin.
	 */
	private LoginHandler loginHandler;

	/**
	 * Loading dialog shared with LoginHandler; while it shows, the back key is swallowed.
	 */
	LoadingDialog dialog;
	/**
	 * Set by the first back press and cleared by a timer 2000 ms later; a back press while it is
	 * set exits.
	 */
	boolean exitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_state_login);

		dialog = new LoadingDialog(this);
		loginHandler = new LoginHandler(this, dialog);

		rootLayout = (ViewGroup) findViewById(R.id.last_state_login_root_layout);
		lastLoginLogoLayout = findViewById(R.id.user_last_login_state_logo_layout);
		logoImage = (ImageView) findViewById(R.id.options_logo);
		lastLoginStateLayout = (ViewGroup) findViewById(R.id.last_login_state_layout);
		otherLoginStateLayout = (ViewGroup) findViewById(R.id.other_login_state_layout);
		registerNewAccountText = (TextView) findViewById(R.id.register_new_account_txt);
		registerNewAccountText.setOnClickListener(this);
		inputLayout = findViewById(R.id.input_linearlayout);
		accountEdit = (EditText) findViewById(R.id.account_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		eyeSwitch = (CheckBox) findViewById(R.id.switch_eye);
		eyeSwitch.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		forgetKeyText = (TextView) findViewById(R.id.forgetkey_tv);
		forgetKeyText.setOnClickListener(this);

		loginManager = new GoogleSignInHelper(this, loginHandler);

		socialLoginHelper = new FacebookLoginHelper(this, loginHandler,
				FacebookLoginHelper.STATE_LOGGED_IN);
		socialLoginHelper.onCreate(savedInstanceState);
		socialLoginHelper.bindLoginButton(findViewById(R.id.last_state_login_root_layout));

		googlePlusLayout = findViewById(R.id.google_plus_login_layout);
		googlePlusLayout.setOnClickListener(this);
		facebookLayout = findViewById(R.id.facebook_login_layout);
		View facebookBtn = findViewById(R.id.login_button_facebook);
		facebookBtn.setOnClickListener(this);
		emailLoginButton = (Button) findViewById(R.id.btn_email);
		emailLoginButton.setOnClickListener(this);

		// A view can have only one parent, so these four are detached before being re-added to one
		// of the two containers below; any view not re-added stays off screen.
		rootLayout.removeView(inputLayout);
		rootLayout.removeView(googlePlusLayout);
		rootLayout.removeView(facebookLayout);
		rootLayout.removeView(emailLoginButton);

		boolean canShowGooglePlus = loginManager.isAvailable();

		final UserInfo info = UserInfo.getInstance(this);
		// In the branches below, 0 and 1 lead with the Google layout, 2 with Facebook, and 6 and 7
		// with the email fields. Any other value adds nothing to either container.
		int lastLoginType = info.getPreAccountType();

		// without Google sign-in, fall back to the account input
		if (!canShowGooglePlus && lastLoginType == 1) {
			lastLoginType = 6;
		}

		// Only type 6, including a type 1 rewritten above, gets the small logo and half the top
		// margin; a 41 px dimension gives 20 px by integer division.
		boolean isLargeLogo = lastLoginType != 6;
		int logoResId = isLargeLogo ? R.drawable.start_logo_large
				: R.drawable.start_logo_small;
		logoImage.setImageResource(logoResId);

		int marginSize = (int) getResources().getDimension(
				R.dimen.user_register_options_logo_margin_top);
		int margin = isLargeLogo ? marginSize : marginSize / 2;
		((RelativeLayout.LayoutParams) lastLoginLogoLayout.getLayoutParams()).topMargin = margin;

		// For the email types the account field is prefilled with the last account name.
		if (lastLoginType == 1 || lastLoginType == 0) {
			lastLoginStateLayout.addView(googlePlusLayout);
			googlePlusLayout.setVisibility(View.VISIBLE);
		} else if (lastLoginType == 2) {
			lastLoginStateLayout.addView(facebookLayout);
			facebookLayout.setVisibility(View.VISIBLE);
		} else if (lastLoginType == 6 || lastLoginType == 7) {
			lastLoginStateLayout.addView(inputLayout);
			inputLayout.setVisibility(View.VISIBLE);
			String lastLoginAccountName = UserInfo.getInstance(this)
					.getPreAccountName();
			accountEdit.setText(lastLoginAccountName);
		}

		// Fills the other-options container with the remaining methods. Google appears only when
		// available, and the last view added gets the top-margin params.
		if (lastLoginType == 1 || lastLoginType == 0) {
			otherLoginStateLayout.addView(facebookLayout);
			otherLoginStateLayout.addView(emailLoginButton);
			facebookLayout.setVisibility(View.VISIBLE);
			emailLoginButton.setVisibility(View.VISIBLE);
			emailLoginButton.setLayoutParams(buildTopMarginParams());
		} else if (lastLoginType == 2) {
			if (canShowGooglePlus) {
				otherLoginStateLayout.addView(googlePlusLayout);
				googlePlusLayout.setVisibility(View.VISIBLE);
			}
			otherLoginStateLayout.addView(emailLoginButton);
			emailLoginButton.setVisibility(View.VISIBLE);
			emailLoginButton.setLayoutParams(buildTopMarginParams());
		} else if (lastLoginType == 6 || lastLoginType == 7) {
			if (canShowGooglePlus) {
				otherLoginStateLayout.addView(googlePlusLayout);
				googlePlusLayout.setVisibility(View.VISIBLE);
			}
			otherLoginStateLayout.addView(facebookLayout);
			facebookLayout.setVisibility(View.VISIBLE);
			facebookLayout.setLayoutParams(buildTopMarginParams());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the tab show on the first resume; later resumes skip it because the flag stays
		// set.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(50);
		}
	}

	/**
	 * Builds new full-width, wrap-height params with a top margin from a dimension resource,
	 * replacing whatever params the view had.
	 */
	private LinearLayout.LayoutParams buildTopMarginParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginSize = (int) getResources().getDimension(
				R.dimen.last_state_login_activity_txt_btn_margin);
		params.topMargin = marginSize;
		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each result goes to both helpers, Google first, whatever the request code.
		loginManager.onActivityResult(requestCode, resultCode, data);
		socialLoginHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_new_account_txt:
			IntentHelper
					.startActivityByClass(this, UserRegisterActivity.class);
			LoginPageReporter.reportLoginClick(27);
			break;
		case R.id.switch_eye:
			// Captured before the input type changes so that the cursor can be put back
			// afterwards.
			Editable etable = passwordEdit.getText();
			if (eyeSwitch.isChecked()) {
				passwordEdit
						.setInputType(android.text.InputType.TYPE_CLASS_TEXT
								| android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordEdit
						.setInputType(android.text.InputType.TYPE_CLASS_TEXT
								| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// setInputType can switch a field to a monospace font for password variations; setting
			// sans serif keeps the same font in both states.
			passwordEdit.setTypeface(Typeface.SANS_SERIF);
			if (etable instanceof Spannable) {
				Spannable spantext = (Spannable) etable;
				// Puts the cursor back at the old selection end, or at the end of the text when
				// the end is negative.
				int position = Selection.getSelectionEnd(spantext);
				if (position < 0) {
					position = etable.length();
				}
				passwordEdit.setSelection(position);
			}
			break;
		case R.id.login_btn:
			String name = accountEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// Both fields are reset first. The checks then run in order: empty name, email format,
			// password length. Each failing check shows a toast, reports 31 and stops.
			ViewBackgroundUtils.setBackgroundResource(accountEdit, R.drawable.edittext_bottom_line);
			ViewBackgroundUtils.setBackgroundResource(passwordEdit, R.drawable.edittext_bottom_line);
			if (TextUtils.isEmpty(name)) {
				ViewBackgroundUtils.setBackgroundResource(accountEdit, R.drawable.edittext_bottom_line);
				ToastUtils.showShortResource(KBackupApplication.mContext,
						R.string.user_error_enter_your_email);
				LoginPageReporter.reportLoginClick(31);
				return;
			}
			if (!IntentHelper.isValidEmail(name)) {
				ViewBackgroundUtils.setBackgroundResource(accountEdit, R.drawable.edittext_bottom_line);
				ToastUtils.showShortResource(KBackupApplication.mContext,
						R.string.user_error_email_format_incorrect);
				LoginPageReporter.reportLoginClick(31);
				return;
			}
			if (!IntentHelper.isPasswordLengthValid(password)) {
				ViewBackgroundUtils.setBackgroundResource(passwordEdit, R.drawable.edittext_bottom_line);
				ToastUtils.showShortResource(KBackupApplication.mContext,
						R.string.user_error_password_format_incorrect);
				LoginPageReporter.reportLoginClick(31);
				return;
			}
			KLog.info(KLogFeature.login,
					"=================kinfsot login start=================");
			// The typed name and password travel to startLogin under "name" and "key".
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("key", password);
			startLogin(R.id.tv_login, bundle);
			LoginPageReporter.reportLoginClick(26);
			break;
		case R.id.forgetkey_tv:
			// Whatever is typed in the account field, even empty text, goes to the reset screen
			// under "name".
			String nameInput = accountEdit.getText().toString();
			Bundle intentData = new Bundle();
			intentData.putString("name", nameInput);
			Intent intent = new Intent();
			intent.putExtras(intentData);
			intent.setClass(this, UserForgetKeyActivity.class);
			startActivity(intent);
			break;
		case R.id.google_plus_login_layout:
			startLogin(R.id.google_plus_login_layout, null);
			LoginPageReporter.reportLoginClick(24);
			break;
		case R.id.login_button_facebook:
			// Only the click is reported here; no login call is made in this method.
			LoginPageReporter.reportLoginClick(25);
			break;
		case R.id.btn_email:
			IntentHelper
					.startActivityByClass(this, UserLoginActivity.class);
			LoginPageReporter.reportLoginClick(28);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the keyboard, and hideSoftInput's result
		// decides whether the event counts as handled.
		return InputMethodUtils.hideSoftInput(this);
	}

	/**
	 * Starts the sign-in chosen by id. The Google path records the start time and type 0, calls
	 * signIn, then posts message 8001 with the loading text under "msg". The email path needs a
	 * bundle and a network. It posts the same message with the bundle, which still carries name
	 * and key, and calls the engine login. Other ids do nothing.
	 */
	private void startLogin(int id, Bundle bundle) {
		BackupEngineClient mEngineClient;
		switch (id) {
		case R.id.google_plus_login_layout: {
			loginHandler.setStartTime(System.currentTimeMillis());
			loginHandler.setLoginType(0);
			loginManager.signIn();
			// Google clicks pass null, so a bundle is made here to carry the loading text.
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("msg",
					KBackupApplication.mContext.getString(R.string.str_loading_login));
			Message msg = loginHandler.obtainMessage(8001);
			msg.setData(bundle);
			loginHandler.sendMessage(msg);
			break;
		}
		case R.id.tv_login: {
			if (null == bundle) {
				break;
			}
			// Without a network, nothing is posted and no login runs; there is only a toast and a
			// log entry.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showShortResource(this, R.string.user_error_no_connection);
				KLog.error(KLogFeature.login, "kingsoft login fail no net");
				break;
			}
			InputMethodUtils.hideSoftInput(this);
			bundle.putString("msg",
					KBackupApplication.mContext.getString(R.string.str_loading_login));
			Message msg = loginHandler.obtainMessage(8001);
			msg.setData(bundle);
			loginHandler.sendMessage(msg);
			loginHandler.setLoginType(2);
			loginHandler.setStartTime(System.currentTimeMillis());

			loginHandler.setStartTime(System.currentTimeMillis());
			loginHandler.setLoginType(2);
			KLog.info(KLogFeature.login, " before do login request");
			mEngineClient = BackupEngineClient.getInstance();
			// Results go to loginHandler, the same handler the social helpers use.
			mEngineClient.login(bundle.getString("name"),
					bundle.getString("key"), null, "",
					6, loginHandler);

			break;

		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true (handled) by default. For back, it takes the dialog's showing state, so a
		// back press during loading is swallowed and an exit press returns false.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = dialog.isShowing();
			if (!ret) {
				if (exitPending == false) {
					// First press: show a short warning toast and open a 2000 ms window. The
					// TimerTask clears the flag on the timer's own thread.
					exitPending = true;
					Toast.makeText(KBackupApplication.mContext, R.string.main_toast_exit, 0).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							exitPending = false;
						}
					}, 2000);
				} else {
					// Second press inside the window: close this screen, then cancel pending
					// engine tasks and release the engine.
					finish();
					BackupEngineClient engine = BackupEngineClient.getInstance();
					engine.cancelPendingTasks();
					engine.release();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
