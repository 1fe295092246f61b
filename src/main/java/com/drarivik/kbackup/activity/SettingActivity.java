/*
 * Settings screen for backup options, info reporting, language, cache and notifications. onCreate
 * takes a text snapshot of the stored settings. onAccountChanged builds the layout, binds every
 * control to one SettingClickListener and fills in the fixed values. onResume calls refreshAccount
 * and then updateBackupViews, which copies the engine's auto-backup state onto the checkboxes and
 * writes the backup-notify choice back. Dialog callbacks handle the backup time picker (1016) and
 * cache clearing (1032). On the back key the snapshot is retaken, and any difference sets the
 * engine's upload setting to 0.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.ClickMoreStat;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CloudMsgViewHelper;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.ToastUtils;

public class SettingActivity extends BaseActivity {

	private SettingClickListener clickListener = null;
	
	/**
	 * Read by most methods here and by settingsSnapshot to fill in each control's state.
	 */
	BackupSettings settings = null;

	BackupEngineClient backupEngine = null;

	private CheckBox allowReportBox = null; // 启用信息反馈
	private TextView allowReportTitle = null;
	private TextView languageName = null; // 语言种类
	private TextView addSpaceTitle = null;
	private CheckBox autoBackupBox = null; // 自动备份
	private View backupConfigLayout = null; // 备份数据设置
	private View backupConfigTitle = null; // 备份数据设置
	private View arrowAutoBackupConfig = null;
	private View backupTimeLayout = null; // 定时备份时间
	private View backupTimeTitle = null; // 定时备份时间
	private TextView backupTimeText = null;
	private View arrowBackupTime = null;
	private View autoBackupTitle = null; // 闲时备份
	private View powerProtectionTitle = null; // 仅限充电时备份
	private View autoBackupNotifyTitle = null; // 闲时备份完成通知
	private View backupNotifyTitle = null; // 备份或还原完成时通知(非自动备份)
	CheckBox autoBackupNotifyBox = null;
	CheckBox powerProtectionBox = null;
	CheckBox backupNotifyBox = null;
	CheckBox checkInNotifyBox = null;

	TextView cacheSizeText = null; // 缓存大小
	private View clearCacheLayout = null; // 清除缓存

	BackupPromptDialogFragment progressDialog = null;
	LoadingDialog loadingDialog = null;

	/**
	 * Snapshot taken in onCreate; saveIfChanged compares a fresh one against it to tell whether
	 * any setting changed while the screen was open.
	 */
	private String initialState = "";
	
	/**
	 * True until the first updateBackupViews call, which then takes the backup-notify checkbox
	 * from stored settings instead of deriving it.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Holds the user's email from UserInfo and is passed as the key to
	 * isAllowShowCheckInNotification.
	 */
	String region = "";

	ClickMoreStat reportManager = ClickMoreStat.getInstance();
	CloudMsgInfo cloudMsg = null;

	/**
	 * The click code must be set on the shared ClickMoreStat before report sends it.
	 */
	void reportClick(byte action) {
		reportManager.setClickSetting(action);
		reportManager.report();
	}

	/**
	 * Reads the current report-info flag from settings and stores its opposite.
	 */
	void toggleAllowReport() {
		boolean enabled = settings.isAllowedReportInfo();
		BackupSettings.getInstance(this).setAllowedReportInfo(!enabled);
	}

	/**
	 * Static form of reportClick with the fixed code 10, callable without an activity instance.
	 */
	static void onAddSpaceClick() {
		ClickMoreStat.getInstance().setClickSetting((byte) 10);
		ClickMoreStat.getInstance().report();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		needsRefresh = true;
		
		firstLoad = true;

		backupEngine = BackupEngineClient.getInstance();
		
		settings = BackupSettings.getInstance(KBackupApplication.mContext);
		
		// Taken once here, before the user can touch any control, so it reflects the settings as
		// they were on entry.
		initialState = settingsSnapshot();
		
		region = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
	}

	private String settingsSnapshot() {
		String snapshot = "";
		// Joins the string forms of the auto-backup and notify flags, the locale name and code,
		// the backup hour and minute, each data type's backup mask and the report flag. A change
		// to any one of these values changes the text compared in saveIfChanged.
		snapshot = snapshot + settings.isAutoBackup() +
				settings.isPowerProtection() +
				settings.isAutoBackupNotify() +
				settings.isBackupNotify() +
				settings.loadLocale(this).getDisplayName() +
				settings.loadLocale(this).getCode() +
				settings.getAutoBackupHour() +
				settings.getAutoBackupMinute() +
				settings.getContactsBackupMask() +
				settings.getSmsBackupMask() +
				settings.getCalllogBackupMask() +
				settings.getCalendarBackupMask() +
				settings.getAlarmBackupMask() +
				settings.getBookmarkBackupMask() +
				settings.getPictureBackupMask() +
				settings.getDictBackupMask() +
				settings.isAllowedReportInfo();
		return snapshot;
	}
	
	@Override
	protected void onResume() {
		if(!statsReported)
		{
			statsReported=true;
			TabShowStats.reportTabShow(16);
		}
		// refreshAccount comes before updateBackupViews, which dereferences views bound in
		// onAccountChanged such as autoBackupBox.
		refreshAccount();
		updateBackupViews();
		super.onResume();
	}

	@Override
	protected final void onAccountChanged(AccountInfo newAccount) {
		// On each call the layout is replaced, so every view field is looked up again and every
		// listener re-attached.
		this.setContentView(R.layout.activity_setting);

		clickListener = new SettingClickListener(this);
		
		// 初始化标题
		TextView summary = (TextView) findViewById(R.id.custom_title_label);
		summary.setText(R.string.activity_title_setting);
		summary.setClickable(true);
		summary.setOnClickListener(clickListener);

		// 标题
		ImageButton backButton=(ImageButton)this.findViewById(R.id.custom_title_btn_left);
		backButton.setOnClickListener(clickListener);
				
		//更新文本
		String text=getString(R.string.settings_version, AppInfoUtils.getVersionName(this));
		((TextView)findViewById(R.id.update_version)).setText(text);

		allowReportBox = (CheckBox) findViewById(R.id.check_allowreport);
		allowReportBox.setOnClickListener(clickListener);
		
		allowReportTitle = (TextView)findViewById(R.id.allowreport_title);
		allowReportTitle.setOnClickListener(clickListener);
		
		// An UnderlineSpan covering 0 to the text's length underlines the whole privacy text; taps
		// on it go to clickListener.
		String url=getString(R.string.settings_privacy_url);

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder ();
		spanBuilder.append(url);
		spanBuilder.setSpan(new UnderlineSpan(), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		allowReportTitle.setText(spanBuilder);
		

		findViewById(R.id.layout_add_space).setOnClickListener(clickListener);
		findViewById(R.id.layout_language).setOnClickListener(clickListener);
		findViewById(R.id.layout_update).setOnClickListener(clickListener);
		findViewById(R.id.layout_feedback).setOnClickListener(clickListener);
		findViewById(R.id.layout_about).setOnClickListener(clickListener);

		autoBackupBox = (CheckBox) findViewById(R.id.check_auto_backup);
		autoBackupBox.setOnClickListener(clickListener);
		
		backupConfigLayout = findViewById(R.id.layout_backup_config);
		backupConfigLayout.setOnClickListener(clickListener);
		backupConfigTitle = findViewById(R.id.backup_config_title);		
		arrowAutoBackupConfig = findViewById(R.id.arrow_auto_backup_config);
		
		backupTimeLayout = findViewById(R.id.layout_backup_time);
		backupTimeLayout.setOnClickListener(clickListener);
		backupTimeTitle = findViewById(R.id.backup_time_title);
		backupTimeText = (TextView)findViewById(R.id.tv_backup_time);		
		arrowBackupTime = findViewById(R.id.arrow_backup_time);
		// Shows the stored auto-backup time; onDialogConfirm rewrites this same text when a new
		// time is picked.
		int hour = settings.getAutoBackupHour();
		int minute = settings.getAutoBackupMinute();
		backupTimeText.setText(KBackupApplication.mContext.getString(R.string.settings_backup_time_sub, hour, minute));

		autoBackupTitle = findViewById(R.id.auto_backup_title);

		powerProtectionTitle = findViewById(R.id.power_protection_title);

		powerProtectionBox = (CheckBox) findViewById(R.id.check_power_protection);
		powerProtectionBox.setOnClickListener(clickListener);

		autoBackupNotifyTitle = findViewById(R.id.auto_backup_notify_title);

		autoBackupNotifyBox = (CheckBox) findViewById(R.id.check_auto_backup_notify);
		autoBackupNotifyBox.setOnClickListener(clickListener);

		backupNotifyTitle = findViewById(R.id.backup_notify_title);

		backupNotifyBox = (CheckBox) findViewById(R.id.check_backup_notify);
		backupNotifyBox.setOnClickListener(clickListener);

		checkInNotifyBox = (CheckBox) findViewById(R.id.check_check_in_setting_notify);
		checkInNotifyBox.setOnClickListener(clickListener);
		// The check-in notification choice is read per user, keyed by the email held in region.
		boolean notification = settings.isAllowShowCheckInNotification(region);
		checkInNotifyBox.setChecked(notification);

		languageName = (TextView) findViewById(R.id.language_name);

		addSpaceTitle = (TextView) findViewById(R.id.add_space_title);

		boolean reportEnabled = settings.isAllowedReportInfo();
		allowReportBox.setChecked(reportEnabled);
		
		clearCacheLayout = findViewById(R.id.layout_clear_cache);

		cacheSizeText = (TextView) findViewById(R.id.cache_size);

		// Needs clearCacheLayout and cacheSizeText, so it must follow their lookups.
		updateCacheSize();

		// This prompt fragment serves the clearing confirmation, and both dialog callbacks dismiss
		// it for dialog 1032.
		progressDialog = BackupPromptDialogFragment
				.newInstance(getSupportFragmentManager());
		
		loadingDialog = new LoadingDialog(this);

		AdapterCache.getInstance().clearAll();

		// The language row shows the display name of the account passed in.
		languageName.setText(newAccount.getDisplayName());
		
		cloudMsg = CloudMsgViewHelper.bindCloudMessage(addSpaceTitle, 2, R.string.main_drawer_expand_space_r1);
	}

	final void updateBackupViews() {
		// Auto backup counts as on only when the engine's cloud state is exactly 1, and power
		// protection only when its cloud status is 1.
		boolean autoBackupOn = backupEngine.getCloudState() == 1;
		boolean powerOn = backupEngine.getCloudStatus() == 1;

		autoBackupBox.setChecked(autoBackupOn);

		int subLayoutVisibility = View.GONE;

		subLayoutVisibility = autoBackupOn ? View.VISIBLE : View.GONE;
		findViewById(R.id.layout_auto_backup_settings).setVisibility(
				subLayoutVisibility);

		// Each auto-backup sub-option below is enabled only while auto backup is on; the manual
		// backup-notify title gets the opposite state.
		backupConfigLayout.setEnabled(autoBackupOn);
		backupConfigTitle.setEnabled(autoBackupOn);
		arrowAutoBackupConfig.setEnabled(autoBackupOn);
		backupTimeLayout.setEnabled(autoBackupOn);
		backupTimeTitle.setEnabled(autoBackupOn);
		backupTimeText.setEnabled(autoBackupOn);
		arrowBackupTime.setEnabled(autoBackupOn);
		powerProtectionTitle.setEnabled(autoBackupOn);
		powerProtectionBox.setEnabled(autoBackupOn);
		// Power protection and auto-backup notify show as checked only when auto backup is on and
		// their own flag is also set.
		powerProtectionBox.setChecked(autoBackupOn && powerOn);
		autoBackupNotifyTitle.setEnabled(autoBackupOn);
		autoBackupNotifyBox.setEnabled(autoBackupOn);
		autoBackupNotifyBox.setChecked(autoBackupOn
				&& settings.isAutoBackupNotify());
		backupNotifyTitle.setEnabled(!autoBackupOn);
		
		// On the first call the box shows the stored choice; afterwards it is checked exactly when
		// auto backup is off. Example: on a later resume with auto backup on, the box is cleared
		// and the next line stores false.
		backupNotifyBox.setChecked(firstLoad ? settings.isBackupNotify() : (autoBackupOn ? false : true));
		
		// The shown state is written back, so the stored flag follows whatever the line above
		// chose.
		BackupSettings.getInstance(SettingActivity.this).setBackupNotify(backupNotifyBox.isChecked());
		
		firstLoad = false;
	}

	@Override
	public final void onDialogConfirm(int dialogId, Bundle data) {
		switch (dialogId) {
		case 1016: {
			if (data != null) {
				// Missing keys fall back to 22:00, and a null bundle skips the whole update. The
				// engine is told first, then a toast and the time text show the new values.
				int hour = data.getInt("hour", 22);
				int minute = data.getInt("minute", 0);
				backupEngine.setAutoBackupTime(hour, minute);
				Toast.makeText(KBackupApplication.mContext, KBackupApplication.mContext.getString(R.string.toast_auto_backup_set_time, hour, minute), 
						Toast.LENGTH_SHORT).show();
				backupTimeText.setText(KBackupApplication.mContext.getString(R.string.settings_backup_time_sub, hour, minute));
			}
		}
			break;
		case 1032:
			progressDialog.dismissAllowingStateLoss();
			// The prompt is dismissed before the loading dialog opens, so only one dialog shows
			// during clearing.
			loadingDialog.show(1, R.string.settings_clearing);
			// new Handler() binds to the looper of the thread running onDialogConfirm. Message
			// 28002 finishes the work: computeTotalSize runs before updateCacheSize reads
			// PictureDirs.totalSize, then the loading dialog closes and a toast confirms.
			backupEngine.clearFileCache(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 28002:
						// 重新计算缓存大小
						PictureDirs.computeTotalSize();
						updateCacheSize();
						loadingDialog.dismiss();
						ToastUtils.showShortResource(getApplicationContext(), R.string.settings_clear_cache_successfully);
						break;
					default:
						break;
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDialogCancel(int dialogId, Bundle data) {
		switch (dialogId) {
		// Cancelling the clearing prompt only closes it.
		case 1032:
			progressDialog.dismissAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	final void updateCacheSize() {
		// Reads the size already computed; the clear callback refreshes it with computeTotalSize
		// before calling here.
		long totalSize = PictureDirs.totalSize;
		cacheSizeText.setText(SizeFormatter.formatSizeWithPattern(totalSize,
				"#0.0"));
		// 大小为0,不能清除
		boolean enableClear = totalSize > 0
				&& !backupEngine.isBackupRunning();
		clearCacheLayout.setEnabled(enableClear);
		clearCacheLayout
				.setOnClickListener(enableClear ? clickListener : null);
	}

	/**
	 * Flips the engine's cloud state between 0 and 1, sets cloud status to 1 in both cases, and
	 * makes auto-backup notify follow the new state. Example: a state of 1 becomes 0 with notify
	 * false, and any other state becomes 1 with notify true.
	 */
	public static void toggleAutoBackup() {
		BackupEngineClient backup_engine = BackupEngineClient.getInstance();
		BackupSettings backup_settings = BackupSettings.getInstance(KBackupApplication.mContext);
		boolean old = backup_engine.getCloudState() == 1;
		// 新状态
		backup_engine.setCloudState(old ? 0 : 1);
		backup_engine.setCloudStatus(1);
		backup_settings.setAutoBackupNotify(old ? false : true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key triggers the comparison; the key then goes on to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
			saveIfChanged();
		}
		return super.onKeyDown(keyCode, event);
	}

	final void saveIfChanged() {
		String snapshot = settingsSnapshot();
		// Any difference from the entry snapshot sets the engine's upload setting to 0; unchanged
		// settings leave it alone.
		if (!initialState.equals(snapshot)) {
			BackupEngineClient engine = BackupEngineClient.getInstance();
			if(engine != null) {
				engine.setUploadSetting(0);
			}
		}
	}
}
