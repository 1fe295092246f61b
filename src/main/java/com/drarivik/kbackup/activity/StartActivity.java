/*
 * Launch screen that decides where the app opens. onCreate starts the referral timer, a
 * picture-size thread and the core service, and records launch stats. When this is the only
 * activity, it either forwards straight to MainActivity or binds the backup engine and starts a
 * status poll thread whose results reach the static helpers through the handler. Those helpers
 * route by status to the splash guide, login, quick login, last-state login or main screens, and
 * set the static hasLaunched flag. When other activities already exist, the screen finishes at
 * once, reopening MainActivity only for a shortcut while the engine is busy.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.kbackup.BmKInfoc.LoadingReporter;
import com.drarivik.kbackup.BmKInfoc.NotificationClickInfoc;
import com.drarivik.kbackup.BmKInfoc.SdcardInfoStats;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.utils.ActivityUtils;

import java.util.Timer;

public class StartActivity extends BaseActivity {
	/**
	 * Shared engine client; onCreate binds it to the handler and asks whether it is bound, busy,
	 * backing up or syncing.
	 */
	BackupEngineClient backupEngine;
	Handler handler;

	/**
	 * Timer for ReferralReportTask, created on the first onCreate; releaseReportTimer clears the
	 * reference.
	 */
	Timer timer;
	private boolean timerStarted;

	private AppConfig startupHelper;
	/**
	 * Static, so it is shared by every instance; true once a helper has opened the next screen,
	 * and reset by onCreate before polling.
	 */
	static boolean hasLaunched = false;
	long startTime;
	/**
	 * Set when polling starts; postMessage measures its minimum delay from this moment.
	 */
	static long lastStartTime;
	/**
	 * Set once the screen is destroyed. Late messages from the poll thread then start no screen.
	 */
	static boolean exited = false;
	private StartStatusPollThread checkThread;
	/**
	 * Time counted by ReferralReportTask, grown by 10000 ms per run; above 60000 the referral is
	 * reported even without a medium.
	 */
	long elapsedMillis;
	/**
	 * Divided by 6, this gives both the 10000 ms timer period and the per-run counter step.
	 */
	private static final long InfocPostAppInstalledDelayInMillis = 60000 ;

	public StartActivity() {
		backupEngine = BackupEngineClient.getInstance();
		handler = new StartActivityHandler(this, (byte) 0);

		timerStarted = false;
		startTime = 0;

		checkThread = null;
		elapsedMillis = 0 ;

	}

	/**
	 * Called on each ReferralReportTask run; adds 10000 ms and returns the new total.
	 */
	static long addElapsedMillis(StartActivity activity) {
		return activity.elapsedMillis += InfocPostAppInstalledDelayInMillis / 6;
	}

	/**
	 * Example: 200 ms after lastStartTime the message waits 300 ms; 700 ms after, the negative
	 * delay is clamped to 0 and the message goes at once.
	 */
	static void postMessage(StartActivity activity, int what) {
		// keep at least 500 ms between the start of the screen and the message
		long delay = 500L - (System.currentTimeMillis() - lastStartTime);
		long delayMillis = delay >= 0L ? delay : 0L;
		Message message = Message.obtain();
		message.what = what;
		activity.handler.sendMessageDelayed(message, delayMillis);
	}

	/**
	 * Opens the splash guide with the login state the caller picked: 1 before the register
	 * options, 2 before the main screen.
	 */
	static void startNewFeatureActivity(StartActivity activity, int loginState) {
		Intent intent = new Intent(activity, NewFeatureActivity.class);
		intent.putExtra("login_state", loginState);
		activity.startActivity(intent);
		hasLaunched = true;
	}

	static void startMainActivityDefault(StartActivity activity) {
		activity.startMainActivity((Bundle) null);
	}

	/**
	 * An account that logged out before gets the login screen plus a flag to return to the
	 * options; otherwise the register options open. Shortcut launches pass their extras on to the
	 * next screen.
	 */
	static void startLoginActivity(StartActivity activity) {
		Intent intent = new Intent();
		if (BackupPrefs.getInstance(activity).isLogoutBefore()) {
			intent.putExtra("extra_is_need_back_to_option", true);
			intent.setClass(activity, UserLoginActivity.class);
		} else {
			intent.setClass(activity, UserRegisterOptionsActivity.class);
		}
		if (ActivityUtils.isShortcut(activity.getIntent())) {
			intent.putExtras(activity.getIntent().getExtras());
		}
		activity.startActivity(intent);
		hasLaunched = true;
	}

	static void startQuickLoginActivity(StartActivity activity) {
		Intent intent = new Intent(activity, UserQuickLoginActivity.class);
		if (ActivityUtils.isShortcut(activity.getIntent())) {
			intent.putExtras(activity.getIntent().getExtras());
		}
		activity.startActivity(intent);
		hasLaunched = true;
	}

	/**
	 * Only drops the activity's reference to the timer; always returns null.
	 */
	static Timer releaseReportTimer(StartActivity activity) {
		activity.timer = null;
		return null;
	}

	static void startLastStateLoginActivity(StartActivity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LastStateLoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Status 1: the engine is ready for a signed-in user. A pending splash guide is shown once,
	 * with login state 2, before the main screen.
	 */
	static void goIn(StartActivity activity) {
		BackupSettings settings = BackupSettings.getInstance(activity);
		if (settings.isNeedSplashGuide()) {
			settings.clearSplashGuideNeed();
			startNewFeatureActivity(activity, 2);
		} else {
			startMainActivityDefault(activity);
		}
	}

	/**
	 * Statuses 2 and 5: no account is signed in. A pending splash guide is shown once, with login
	 * state 1, before the register options; otherwise the login screens take over.
	 */
	static void handleInitFail(StartActivity activity) {
		BackupSettings settings = BackupSettings.getInstance(activity);
		if (settings.isNeedSplashGuide()) {
			settings.clearSplashGuideNeed();
			startNewFeatureActivity(activity, 1);
		} else {
			startLoginActivity(activity);
		}
	}

	/**
	 * Status 3: accounts of the other apps on the phone can sign in with one tap.
	 */
	static void showNetFlash(StartActivity activity) {
		startQuickLoginActivity(activity);
	}

	/**
	 * Status 4: the last account signed out, so its login option is offered first.
	 */
	static void handleCorpusUpdateFail(StartActivity activity) {
		startLastStateLoginActivity(activity);
	}

	/**
	 * Result 0 opens the main screen; any other result leaves the user at the login screens.
	 */
	static void handleResultCode(StartActivity activity, int resultCode) {
		if (resultCode == 0) {
			startMainActivityDefault(activity);
		} else {
			startLoginActivity(activity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		backupEngine.getRunState();

		BackupNotifier.cancelNotification(10);

		// start a timer to report the install referral information
		if (!timerStarted) {

			// The flag stops a second onCreate on this instance from scheduling a second referral
			// task.
			timerStarted = true;
			if (timer == null) {
				elapsedMillis = 0 ;
				timer = new Timer();
			}

			// First run at once, then every 10000 ms.
			timer.schedule(new ReferralReportTask(this), 0, InfocPostAppInstalledDelayInMillis /  6 );
		}
		

		// The directory size is computed on a separate thread, so onCreate does not wait for it.
		new Thread(new PictureDirsSizeTask(this)).start();

		//  Start the KBackupService
		KBackupCoreService.startCoreService();

		NotificationClickInfoc.getInstance();
		NotificationClickInfoc.reportBundleClick(
				MainActivity.getExtrasBundle(getIntent()));

		// A launch that carries an extras bundle or a typed bundle counts as a default launch;
		// otherwise the intent itself is reported.
		Bundle bundle = MainActivity.getExtrasBundle(getIntent());
		if (bundle == null) {
			bundle = MainActivity.getTypedBundle(getIntent());
		}
		if (bundle != null) {
			LoadingReporter.reportDefaultLaunch();
		} else {
			LoadingReporter.reportLaunch(getIntent());
		}

		BackupNotifier.cancelNotification(10);

		// More than one live activity means the app is already open, so this screen only routes
		// and then finishes.
		boolean numbersActivity = (KBackupApplication.getInstance().getActivityNumber() > 1);
		if (!numbersActivity) {
			Bundle extrasBundle = MainActivity.getExtrasBundle(getIntent());
			if (extrasBundle == null) {
				extrasBundle = MainActivity.getTypedBundle(getIntent());
			}
			// A bundle goes straight to MainActivity and skips the status poll.
			if (extrasBundle != null) {
				startMainActivity(extrasBundle);
				finish();
			} else {
				BackupNotifier
						.cancelNotification(10);
				// Reset before polling, so flags left by an earlier launch do not stop the poll
				// results from opening a screen.
				hasLaunched = false;
				exited = false;
				startupHelper = AppConfig.getInstance(KBackupApplication.mContext);

				// The engine client reports to this screen's handler.
				backupEngine.bindToService(handler);
				if (checkThread == null) {
					checkThread = new StartStatusPollThread(this, (byte) 0);
				}
				checkThread.start();
				handler.sendEmptyMessageDelayed(12008, 1000);
				// The SD card report goes out at most once. The first-check flag is cleared just
				// before reporting and only when info reporting is allowed; otherwise it stays set
				// for a later launch.
				boolean isFirstCheckSD = startupHelper.isFirstTimeCheckSd();
				if (BackupSettings.getInstance(this).isAllowedReportInfo()) {
					if (isFirstCheckSD) {
						startupHelper.clearFirstTimeCheckSd();
						SdcardInfoStats.getInstance().report();
					}
				}

				// Start of polling, used by postMessage to keep its 500 ms minimum.
				lastStartTime = System.currentTimeMillis();
			}
		} else {
			// An unbound or busy engine closes the screen. The one exception is a shortcut to the
			// video-move page while a video move is in progress.
			if (!backupEngine.isServiceBound() || backupEngine.isBackupRunning()||backupEngine.isSyncing()) {
				boolean launchVideoFragment = false;
				Intent intent = getIntent();
				String tab = null;
				if (intent != null) {
					tab = intent.getStringExtra("shortcut");
				}
				if (!TextUtils.isEmpty(tab)) {

					launchVideoFragment = tab
							.equals(ActivityUtils.JumpActivitys.videomove_page
									.getKey());

					if (launchVideoFragment) {
						launchVideoFragment = BackupEngineClient.getInstance()
								.isVideoMoving(true);
					}
				}
				if (!launchVideoFragment) {
					finish();
					return;
				}

			}
			boolean shortCutIntent = ActivityUtils.isShortcut(getIntent());
			// A shortcut during busy engine work reopens MainActivity with CLEAR_TOP and the
			// shortcut extras.
			if (shortCutIntent && backupEngine.isBusy()) {
				Bundle extras = getIntent().getExtras();
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				startActivity(intent);
			}
			finish();
		}

	}

	/**
	 * Extras come from the given bundle, or else from the launch intent; shortcut extras are then
	 * merged on top, and they override entries with the same keys.
	 */
	private void startMainActivity(Bundle bundle) {
		Intent intent = new Intent(this, MainActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		} else {
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					intent.putExtras(extras);
				}
			}
		}
		boolean shortcut = ActivityUtils.isShortcut(getIntent());
		if (shortcut) {
			intent.putExtras(getIntent().getExtras());
		}

		startActivity(intent);
		hasLaunched = true;
	}

	
	/**
	 * Returns true only when no splash guide is pending, the launch is not a shortcut and the
	 * installed versionCode is above the stored one; it then stores the new code and sets the
	 * new-version flag. Example: stored 0 and installed 35 gives the first-install mark, stores
	 * 35, sets flag 1 and returns true. A pending splash guide stores the code but returns false,
	 * and a missing package also returns false.
	 */
	final boolean checkAppUpgrade() {
		boolean ret = false;

        try {
            BackupPrefs prefs = BackupPrefs.getInstance( this );
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            if (pi != null) {
                int verCode = pi.versionCode;
                int verCodeLast = prefs.getBackupVersion();
                
                if(verCodeLast == 0) {
                	BackupSettings.getInstance(this).setFirstTimeInstallCmb(true);
                }
                if(BackupSettings.getInstance(this).isNeedSplashGuide()){
                    prefs.setBackupVersion( verCode );
                } else if( ! ActivityUtils.isShortcut(getIntent()) && verCode > verCodeLast ) {
                    prefs.setBackupVersion( verCode );
                    prefs.setNewVersionFlag(1);
                    ret = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
	}

	@Override
	protected void onDestroy() {
		exited = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		TabShowStats.reportTabShow(13);
		super.onResume();
	}

}
