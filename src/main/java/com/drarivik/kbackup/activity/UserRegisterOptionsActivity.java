/*
 * Builds the sign-up screen that offers Google, Facebook and email entry points. It chooses one of
 * two layouts and, for the second layout, one of four plans based on whether the Facebook app is
 * installed and Google sign-in is available. onCreate detaches the login views from the inflated
 * XML and re-adds them into the first and second containers in the chosen order. onClick reports
 * each handled click with a code built from loginStep, googlePlayAvailable, loginPlan and
 * otherLoginClicked, so those fields must be settled before any click or resume. The Google and
 * Facebook helpers share loginHandler and receive activity results through onActivityResult.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.internal.NativeProtocol;
import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.BmKInfoc.GuidePageReporter;
import com.drarivik.kbackup.BmKInfoc.LoginInfoc;
import com.drarivik.kbackup.BmKInfoc.RegisterLoginReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.FacebookLoginHelper;
import com.drarivik.kbackup.net.GoogleSignInHelper;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.IntentHelper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UserRegisterOptionsActivity extends UserBaseActivity implements
		View.OnClickListener {

	/**
	 * Loading dialog shared with loginHandler. onKeyDown also gives it the first chance to consume
	 * the back key.
	 */
	LoadingDialog exitDialog;
	/**
	 * Stays true for 2000 ms after a first back press; a second back press inside that window
	 * exits.
	 */
	boolean exitPending = false;

	private GoogleSignInHelper googleLoginHelper;
	private LoginHandler loginHandler;

	// Facebook 登录管理
	public FacebookLoginHelper loginManager;

	private ViewGroup firstLoginContainer;
	private ViewGroup secondLoginContainer;

	private View googlePlusLoginLayout = null;
	private View facebookLoginLayout = null;
	private View emailLoginLayout = null;

	private TextView otherLoginText = null;
	private TextView topTipText = null;
	private ImageView divider = null;

	/**
	 * Set to 1 for the single-container layout and 2 for the split layout; it is still 0 only
	 * before onCreate decides.
	 */
	private int loginStep = 0;
	/**
	 * Set to 1–4 only in step 2; it stays 0 in step 1, so the switches on it do nothing there.
	 */
	private byte loginPlan = 0;
	/**
	 * Becomes true once the hidden options are expanded, and from then on it is part of every
	 * report code.
	 */
	private boolean otherLoginClicked = false;

	private boolean googlePlayAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AccountInfo account = currentAccount;

		setContentView(R.layout.activity_user_register_options);

		exitDialog = new LoadingDialog(this);
		loginHandler = new LoginHandler(this, exitDialog);
		googleLoginHelper = new GoogleSignInHelper(this, loginHandler);
		// Read before any layout is built, because it decides whether the Google button is added
		// at all.
		googlePlayAvailable = googleLoginHelper.isAvailable();

		loginManager = new FacebookLoginHelper(this, loginHandler, FacebookLoginHelper.STATE_IDLE);
		loginManager.onCreate(savedInstanceState);
		loginManager.bindLoginButton(findViewById(R.id.root));

		firstLoginContainer = (ViewGroup) findViewById(R.id.first_login_container);
		secondLoginContainer = (ViewGroup) findViewById(R.id.second_login_container);

		googlePlusLoginLayout = findViewById(R.id.google_plus_login_layout);
		facebookLoginLayout = findViewById(R.id.facebook_login_layout);
		findViewById(R.id.login_button_facebook).setOnClickListener(this);
		emailLoginLayout = findViewById(R.id.email_login_layout);

		otherLoginText = (TextView) findViewById(R.id.tv_bottom_other_login);
		otherLoginText.setText(Html.fromHtml(getString(R.string.user_register_options_bottom_other_login_txt)));

		topTipText = (TextView) findViewById(R.id.tv_top_txt);

		divider = (ImageView) findViewById(R.id.divider);
		divider.setVisibility(View.GONE);

		BackupSettings.getInstance(KBackupApplication.mContext)
				.clearConfigCompatibilityNeed();

		GuidePageReporter.getInstance().markShown();

		GuidePageReporter.getInstance().report();

		otherLoginClicked = false;

		// The views are detached from wherever the XML placed them so they can be re-added in plan
		// order. Adding a view that still has a parent throws IllegalStateException.
		removeFromParent(googlePlusLoginLayout);
		removeFromParent(facebookLoginLayout);
		removeFromParent(emailLoginLayout);
		removeFromParent(otherLoginText);

		final BackupPrefs backupPrefs = BackupPrefs.getInstance(this);
		// 0 means no layout has been chosen yet, 1 is the single layout and 2 is the split layout.
		// The value is persisted, so later launches reuse the first choice.
		int showPage = backupPrefs.getUserRegisterOptionShowPage();
		boolean isNeedCheckIn;
		if (showPage != 0) {
			isNeedCheckIn = showPage == 2;
		} else {
			// no layout chosen yet: pick one at random and remember it
			Random random = new Random();
			// nextInt(100) yields 0–99. The values 10–99 (90 of 100) give page 1 and the values
			// 0–9 (10 of 100) give page 2.
			if (random.nextInt(100) >= 10) {
				isNeedCheckIn = false;
				backupPrefs.setUserRegisterOptionShowPage(1);
			} else {
				isNeedCheckIn = true;
				backupPrefs.setUserRegisterOptionShowPage(2);
			}
		}
		// In step 1 every button is visible in the first container, with Google shown only when
		// available. No "other login" link is added.
		if (!isNeedCheckIn) {
			loginStep = 1;
			if (googlePlayAvailable) {
				addLoginButton(firstLoginContainer, googlePlusLoginLayout, true);
			}
			addLoginButton(firstLoginContainer, facebookLoginLayout, true);
			addLoginView(firstLoginContainer, emailLoginLayout);
			bindBottomButtons();
		} else {
			loginStep = 2;
			final boolean facebookInstalled = NativeProtocol
					.isInstalledFacebook(this);
			// Installed and available gives 1, installed only gives 2, available only gives 3, and
			// neither gives 4. For example, with no Facebook app but Google available, plan 3
			// shows Google first and keeps Facebook and email hidden until the link is tapped.
			if (facebookInstalled && googlePlayAvailable) {
				loginPlan = 1;
			} else if (facebookInstalled && !googlePlayAvailable) {
				loginPlan = 2;
			} else if (!facebookInstalled && googlePlayAvailable) {
				loginPlan = 3;
			} else {
				loginPlan = 4;
			}
			switch (loginPlan) {
			// FB installed, GP supported
			case 1: {
				addLoginButton(firstLoginContainer, facebookLoginLayout, true);
				addLoginButton(firstLoginContainer, googlePlusLoginLayout, true);
				// Added as GONE in the second container; it is revealed by the "other login" link.
				addLoginButton(secondLoginContainer, emailLoginLayout, false);
				addLoginView(secondLoginContainer, otherLoginText);
				bindBottomButtons();
				break;
			}
			// FB installed, GP not supported
			case 2: {
				topTipText.setVisibility(View.VISIBLE);
				topTipText
						.setText(R.string.user_register_options_top_tip_installed_facebook_txt);
				addLoginButton(firstLoginContainer, facebookLoginLayout, true);
				addLoginButton(secondLoginContainer, emailLoginLayout, false);
				addLoginView(secondLoginContainer, otherLoginText);
				bindBottomButtons();
				break;
			}
			// FB not installed, GP supported
			case 3: {
				topTipText.setVisibility(View.VISIBLE);
				topTipText
						.setText(R.string.user_register_options_top_tip_support_gp_txt);
				addLoginButton(firstLoginContainer, googlePlusLoginLayout, true);
				addLoginButton(secondLoginContainer, facebookLoginLayout, false);
				addLoginButton(secondLoginContainer, emailLoginLayout, false);
				addLoginView(secondLoginContainer, otherLoginText);
				bindBottomButtons();
				break;
			}
			// FB not installed, GP not supported
			case 4: {
				// Plan 4 shows both buttons and the divider at once, and no link is added because
				// nothing is hidden.
				addLoginButton(firstLoginContainer, emailLoginLayout, true);
				addLoginButton(secondLoginContainer, facebookLoginLayout, true);
				divider.setVisibility(View.VISIBLE);
				bindBottomButtons();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing for a null view or one without a parent.
	 */
	private static void removeFromParent(final View bindingView) {
		if (bindingView != null) {
			ViewGroup parent = (ViewGroup) bindingView.getParent();
			if (parent != null) {
				parent.removeView(bindingView);
			}
		}
	}

	/**
	 * Gives each button full width, wrap-content height and the resource bottom margin. A false
	 * visibility adds it as GONE, taking no space until revealed, and its clicks are routed to
	 * onClick by view id.
	 */
	private void addLoginButton(final ViewGroup buttonContainer,
			final View loginButton, final boolean visible) {
		if (buttonContainer != null && loginButton != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = (int) getResources()
					.getDimension(
							R.dimen.activity_user_register_option_login_btn_margin_bottom);
			buttonContainer.addView(loginButton, lp);
			loginButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			loginButton.setOnClickListener(this);
		}
	}

	private void addLoginView(final ViewGroup loginViewContainer,
			final View loginView) {
		if (loginViewContainer != null && loginView != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// A raw pixel value, not scaled by the dimension resources used for buttons.
			lp.bottomMargin = 30;
			loginViewContainer.addView(loginView, lp);
			loginView.setVisibility(View.VISIBLE);
			loginView.setOnClickListener(this);
		}
	}

	/**
	 * These two buttons stay where the XML put them because removeFromParent never touches them.
	 * Every branch binds them.
	 */
	private void bindBottomButtons() {
		findViewById(R.id.btn_email_sign_up).setOnClickListener(this);
		findViewById(R.id.btn_log_in).setOnClickListener(this);
	}

	@Override
	protected final void onAccountChanged(AccountInfo account) {
		// onCreate lays out and binds the views, so the screen is recreated to be built again in
		// the new language.
		recreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to both helpers; this method does no request-code filtering.
		googleLoginHelper.onActivityResult(requestCode, resultCode, data);
		loginManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// facebook login
		case R.id.login_button_facebook: {
			RegisterLoginReport
					.getInstance()
					.reportRegisterLogin(
							(byte) 1,
							RegisterLoginReport
									.computeRegisterCode(loginStep,
											googlePlayAvailable, loginPlan,
											otherLoginClicked));
			break;
		}
		case R.id.google_plus_login_layout: {
			// After starting sign-in, it posts message 8001 to loginHandler with the localized
			// loading text under key "msg". It then sets login type 0.
			googleLoginHelper.signIn();
			Bundle msgBundle = new Bundle();
			msgBundle.putString("msg",
					KBackupApplication.mContext.getString(R.string.str_loading_login));
			Message msg = loginHandler.obtainMessage(8001);
			msg.setData(msgBundle);
			loginHandler.sendMessage(msg);
			loginHandler.setLoginType(0);
			RegisterLoginReport
					.getInstance()
					.reportRegisterLogin(
							(byte) 2,
							RegisterLoginReport
									.computeRegisterCode(loginStep,
											googlePlayAvailable, loginPlan,
											otherLoginClicked));
			break;
		}
		case R.id.btn_email_sign_up: {
			final Intent registerIntent = new Intent(this, UserRegisterActivity.class);
			// The next screen receives an account type derived from the same layout fields, so its
			// reports match this page.
			registerIntent.putExtra("user_register_option_page_plan",
					LoginInfoc.toAccountType(loginStep, googlePlayAvailable, loginPlan));
			IntentHelper.startActivityWithShortcutExtras(this, registerIntent);
			RegisterLoginReport
					.getInstance()
					.reportRegisterLogin(
							(byte) 3,
							RegisterLoginReport
									.computeRegisterCode(loginStep,
											googlePlayAvailable, loginPlan,
											otherLoginClicked));
			break;
		}
		case R.id.btn_log_in: {
			final Intent loginIntent = new Intent(this, UserLoginActivity.class);
			loginIntent.putExtra("user_register_option_page_plan",
					LoginInfoc.toAccountType(loginStep, googlePlayAvailable, loginPlan));
			IntentHelper.startActivityWithShortcutExtras(this, loginIntent);
			RegisterLoginReport
					.getInstance()
					.reportRegisterLogin(
							(byte) 4,
							RegisterLoginReport
									.computeRegisterCode(loginStep,
											googlePlayAvailable, loginPlan,
											otherLoginClicked));
			break;
		}
		case R.id.tv_bottom_other_login: {
			// Expanding the options hides the link, fades in the divider and reveals whatever the
			// plan hid. Plans 1 and 2 reveal email, plan 3 reveals email and Facebook, and plan 4
			// hides nothing.
			otherLoginText.setVisibility(View.GONE);
			showWithAnimation(divider);

			switch (loginPlan) {
			// FB installed, GP supported
			case 1: {
				showWithAnimation(emailLoginLayout);
				break;
			}
			// FB installed, GP not supported
			case 2: {
				showWithAnimation(emailLoginLayout);
				break;
			}
			// FB not installed, GP supported
			case 3: {
				showWithAnimation(emailLoginLayout);
				showWithAnimation(facebookLoginLayout);
				break;
			}
			// FB not installed, GP not supported
			case 4: {
				break;
			}
			default:
				break;
			}
			// Set before the report so that event 5 already carries the expanded state.
			otherLoginClicked = true;

			RegisterLoginReport
					.getInstance()
					.reportRegisterLogin(
							(byte) 5,
							RegisterLoginReport
									.computeRegisterCode(loginStep,
											googlePlayAvailable, loginPlan,
											otherLoginClicked));
			// An extra tab-show report is sent only for the split layout.
			if (loginStep == 2) {
				TabShowStats
						.reportTabShow(TabShowStats.computeStatusCode(loginStep, googlePlayAvailable, loginPlan,
								otherLoginClicked));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Makes the view visible, then attaches the fade-and-scale animation so it plays as the view
	 * appears. A null view is ignored.
	 */
	private void showWithAnimation(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_fade_and_scale_in_ainm);
			view.setAnimation(animation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog consumes the back key first; the exit logic runs only when it declines.
			boolean handled = exitDialog.handleBackPressed();
			if (!handled) {
				if (!exitPending) {
					exitPending = true;
					Toast.makeText(KBackupApplication.mContext, R.string.main_toast_exit,
							Toast.LENGTH_SHORT).show();
					// The flag is reset on the Timer thread. For example, back at 0 s shows the
					// toast, back at 1.5 s exits, and back at 2.5 s would show the toast again.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							exitPending = false;
						}

					}, 2000);
				} else {
					// After finishing, pending engine tasks are cancelled before the client is
					// released.
					finish();

					BackupEngineClient service = BackupEngineClient.getInstance();
					service.cancelPendingTasks();
					service.release();
				}
			}
			return handled;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Consuming the menu key-down keeps the default menu handling from running.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The guard makes the two tab-show reports run only on the first resume of this instance.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(1);
			TabShowStats.reportTabShow(TabShowStats
					.computeStatusCode(loginStep, googlePlayAvailable,
							loginPlan, otherLoginClicked));
		}
		// Refreshed on every resume so loginHandler tags its reports with the current layout's
		// account type.
		loginHandler.setSourceType(LoginInfoc.toAccountType(loginStep,
				googlePlayAvailable, loginPlan));
		super.onResume();
	}
}
