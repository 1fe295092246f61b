/*
 * Shows a tip screen after sign-up. It uses a "space changed" layout, with the old, new and added
 * sizes filled in, when the user's quota changed, and a plain layout otherwise. Outside forced
 * mode, which is on when the register-success button setting equals 1, a delayed message posted in
 * onResume sends the user to the main screen; onStop and onDestroy cancel it. Clicks and the back
 * key end in goToMain or finishWithAction, which start MainActivity, send the login-finish
 * broadcast and finish.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.RegisterPageReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.SizeFormatter;

public class UserSpaceTipActivity extends UserBaseActivity {

	private UserInfo spaceInfo = null;
	private Handler dismissHandler = null;
	private View.OnClickListener clickListener = null;
	/**
	 * Message id for the automatic dismiss to the main screen.
	 */
	private final int dismissWhat = 1;
    /**
     * 4500 ms for the first resume; onStop shortens it to 3000 ms for any later resume.
     */
    private long delayMillis = 4500;

    boolean isNormalTip = false;
	/**
	 * When true, the screen has no auto-dismiss and ignores taps on the root. The button is
	 * relabelled, and the confirm path reports its action and clears the check-in guide flag.
	 */
	boolean forcedMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean spaceChanged = false;
		super.onCreate(savedInstanceState);

		spaceInfo = UserInfo.getInstance(getApplicationContext());

		if (BackupSettings.getInstance(this).getRegisterSuccessButton() == 1) {
			forcedMode = true;
		}

		if (spaceInfo != null && spaceInfo.isSpaceChanged()) {
			setContentView(R.layout.activity_space_tip);
			isNormalTip = false;
            TabShowStats.reportTabShow(7);
			spaceChanged = true;
		} else {
			isNormalTip = true;
			setContentView(R.layout.activity_space_tip_normal);
            TabShowStats.reportTabShow(6);
		}

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();

				// Every click except confirm_button first reports 6 (plain) or 9 (space changed).
				// For example, btn_confirm on the plain layout reports 6 and then 8.
				if (viewId != R.id.confirm_button) {
					if (isNormalTip) {
						LoginPageReporter.reportLoginClick(6);
					} else {
						LoginPageReporter.reportLoginClick(9);
					}
				}

				switch (viewId) {
				case R.id.confirm_button:
					finishWithAction(33);
					break;
				case R.id.btn_confirm:
					if (isNormalTip) {
						LoginPageReporter.reportLoginClick(8);
					} else {
						LoginPageReporter.reportLoginClick(10);
					}
					finishWithAction(32);
					break;
				// top left title button
				case R.id.custom_title_btn_left:
					goToMain();
					break;
				// In forced mode a tap on the root is ignored; otherwise it falls through to
				// default and leaves for the main screen.
				case R.id.space_tip_root:
					if (forcedMode) {
						return;
					}
				default:
					goToMain();
					break;
				}
			}
		};

		Button button = null;
		// Each layout has only one of the two buttons, so the one matching spaceChanged is looked
		// up.
		if (spaceChanged) {
			button = (Button) findViewById(R.id.confirm_button);
		} else {
			button = (Button) findViewById(R.id.btn_confirm);
		}
		if (forcedMode) {
			button.setText(R.string.btn_confirm);
		}
		button.setOnClickListener(clickListener);

		findViewById(R.id.space_tip_root).setOnClickListener(clickListener);

		TextView title = (TextView) findViewById(R.id.custom_title_label);
		title.setText(R.string.space_tip_title);
		ImageButton button_left = (ImageButton) findViewById(R.id.custom_title_btn_left);
		button_left.setOnClickListener(clickListener);

		if (spaceInfo != null && spaceChanged) {
			TextView space_cur_size = (TextView) findViewById(R.id.space_cur_size);
			long spaceNow = spaceInfo.getSpaceQuota();
			String curSize = SizeFormatter.formatSizeWithPattern(spaceNow, "#0.0");
			space_cur_size.setText(curSize);

			TextView space_added_size = (TextView) findViewById(R.id.space_added_size);
			// Quota minus old space; for example, a quota of 3 over an old value of 2 shows "+"
			// followed by 1 formatted with one decimal by the "#0.0" pattern.
			long spaceAdded = spaceNow - spaceInfo.getSpaceOld();
			
			String addedSize = SizeFormatter.formatSizeWithPattern(spaceAdded, "#0.0");
			space_added_size.setText("+" + addedSize);

			TextView space_old_size = (TextView) findViewById(R.id.space_old_size);
			String oldSize = SizeFormatter.formatSizeWithPattern(spaceInfo.getSpaceOld(), "#0.0");
			space_old_size.setText(oldSize);
		}

		RegisterPageReport.getInstance().markGuideGift();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (dismissHandler == null) {
			// Created lazily on the first resume and reused on every later resume.
			dismissHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg == null) {
						return;
					}
					switch (msg.what) {
					case dismissWhat:
						goToMain();
						break;
					default:
						break;
					}
				}
			};
		}
		
		// Each resume posts a fresh delayed message. onStop removes it so it cannot fire while the
		// screen is hidden.
		if(!forcedMode){
			dismissHandler.sendEmptyMessageDelayed(dismissWhat, delayMillis);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (dismissHandler != null) {
			dismissHandler.removeMessages(dismissWhat);
			delayMillis = 3000;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dismissHandler != null) {
			dismissHandler.removeMessages(dismissWhat);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, it still starts the main screen and sends the
		// login-finish broadcast.
		goToMain();
	}

	/**
	 * In forced mode, reports the action, opens MainActivity with isStartBackup set to false,
	 * broadcasts, finishes and then clears the check-in guide flag. Otherwise it behaves like
	 * goToMain.
	 */
	protected final void finishWithAction(final int action) {
		if (forcedMode) {
			LoginPageReporter.reportLoginClick(action);

			Bundle args = new Bundle();
			args.putBoolean("isStartBackup", false);
			final Intent intent = new Intent(UserSpaceTipActivity.this, MainActivity.class);
			intent.putExtras(args);

			IntentHelper.startActivityWithShortcutExtras(UserSpaceTipActivity.this, intent);
			sendLoginFinishBroadcast();
			finish();

			BackupPrefs.getInstance(UserSpaceTipActivity.this).clearNeedShowCheckInGuide();
		} else {
			goToMain();
		}
	}

	final void goToMain() {
		IntentHelper.startActivityByClass(UserSpaceTipActivity.this, MainActivity.class);
		sendLoginFinishBroadcast();
		finish();
	}
}
