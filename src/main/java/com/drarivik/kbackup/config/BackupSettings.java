/*
 * Stores the app's backup, notification, account and screen state as typed key/value entries in
 * one preference file, named after the package plus "_preferences". Most settings pair a key with
 * a default, and some append an id, url or email to a prefix. Every stored value is read and
 * written through getLong/getInt/getString/isEnabledFor and their put counterparts, which hand off
 * to ConfigPreferences; that class picks the storage path per process. One instance is shared:
 * getInstance records the application context in a static field, and BackupSettingsHolder builds
 * the instance from it the first time its INSTANCE is read.
 */
package com.drarivik.kbackup.config;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.account.model.AccountInfo;

public final class BackupSettings implements SyncStateStore {
	
	/**
	 * Backing store created in the constructor; every typed read and write in this class ends up
	 * here.
	 */
	private ConfigPreferences prefs = null;
	
	/**
	 * Package-private so the shared instance comes from BackupSettingsHolder; context must be
	 * non-null because its package name forms the file name and the context itself is passed to
	 * ConfigPreferences.
	 */
	BackupSettings(Context context) {
		prefs = new ConfigPreferences(context.getPackageName() + "_preferences", context);
	}
	
	/**
	 * Written by getInstance just before the holder is first read. The holder's initializer reads
	 * it once, so values written later do not change the instance already built.
	 */
	static Context appContext = null;

	/**
	 * Each call overwrites appContext with the caller's application context. Only the call that
	 * first reaches BackupSettingsHolder decides which context the instance is built with; later
	 * calls get that same instance back.
	 */
	public static BackupSettings getInstance(Context context) {
		appContext = context.getApplicationContext();
		return BackupSettingsHolder.INSTANCE;
	}
	
	/**
	 * Hands out the same ConfigPreferences, so writes made through it land in the same file and
	 * keys as this class's setters.
	 */
	public PrefStore getPreferences() {
		return prefs;
	}
	
	/**
	 * The typed readers and writers here delegate straight to prefs, and every named setting below
	 * is built on them, so changing them changes storage for every key.
	 */
	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}
	
	/**
	 * Serves both as the SyncStateStore flag reader and as the boolean reader behind every flag in
	 * this class.
	 */
	@Override
	public boolean isEnabledFor(String dataKey, boolean defValue) {
		return prefs.getBoolean(dataKey, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	
	@Override
	public void setEnabledFor(String dataKey, boolean enabled) {
		prefs.putBoolean(dataKey, enabled);
	}
	
	public void putLong(String key, long value) {
		prefs.putLong(key, value);
	}
	
	public void putInt(String key, int value) {
		prefs.putInt(key, value);
	}
	
	public void putString(String key, String value) {
		prefs.putString(key, value);
	}
	
	/**
	 * The count and the time are separate keys with defaults of 0, so a fresh install reads as no
	 * feed recorded.
	 */
	public void setLastBugFeedCount(int count) {
		putInt("LastBugFeedCount", count);
	}

	public int getLastBugFeedCount() {
		return getInt("LastBugFeedCount", 0);
	}

	public void setLastBugFeedTime(long timeMillis) {
		putLong("LastBugFeedTime", timeMillis);
	}

	public long getLastBugFeedTime() {
		return getLong("LastBugFeedTime", 0);
	}

	public long getCrashFeedbackInterval() {
		return getLong("CrashFeedbackInterval", 0);
	}

	public void setCrashFeedbackInterval(long interval) {
		putLong("CrashFeedbackInterval", interval);
	}

	/**
	 * Keeps the three most recent crash times by overwriting whichever slot holds the smallest
	 * value, with ties going to the earlier slot. Starting from 0, 0, 0, successive calls fill
	 * slot one, then two, then three. With slots 100, 50 and 200, the new time replaces slot two.
	 */
	public void recordCrashTime(long currentTime) {
		long crashTimeOne = getLong("recent_crash_time_one", 0);
		long crashTimeTwo = getLong("recent_crash_time_two", 0);
		long crashTimeThree = getLong("recent_crash_time_three", 0);
		if (crashTimeOne <= crashTimeTwo && crashTimeOne <= crashTimeThree) {
			putLong("recent_crash_time_one", currentTime);
		} else if (crashTimeTwo <= crashTimeOne && crashTimeTwo <= crashTimeThree) {
			putLong("recent_crash_time_two", currentTime);
		} else {
			putLong("recent_crash_time_three", currentTime);
		}
	}

	/**
	 * Reporting counts as allowed until it is explicitly stored as false, because the default here
	 * is true.
	 */
	public boolean isAllowedReportInfo() {
		return isEnabledFor("isAllowedReportInfo",true);
	}

	/**
	 * The flag is stored first and then passed to InfocInitializer, so the stored value and the
	 * reporter agree once this returns.
	 */
	public void setAllowedReportInfo(boolean flag) {
		setEnabledFor("isAllowedReportInfo", flag);
		//上传日志开关
		com.drarivik.common.kinfoc.InfocInitializer.setReportEnabled(flag);
	}

	/**
	 * 记录选择的语言
	 * 
	 * @param info
	 */
	public void saveLocale(AccountInfo info) {
		// Language and country go under separate keys, and loadLocale reads them back as a pair.
		putString("language_selected", info.getLanguage());
		putString("country_selected", info.getCountry());
	}

	/**
	 * 获取选择的语言
	 * 
	 * @see com.drarivik.account.model.AccountInfo#getLanguage()
	 */
	public AccountInfo loadLocale(Context context) {
		// A saved value equal to the AccountInfo default marker, compared ignoring case, is
		// replaced by the device's current configuration locale. An unset choice therefore follows
		// the system language, and language and country fall back independently of each other.
		String languageSaved = getString(
				"language_selected",
				AccountInfo.LANGUAGE_DEFAULT);
		String countrySaved = getString("country_selected",
				AccountInfo.COUNTRY_DEFAULT);
		if (languageSaved
				.equalsIgnoreCase(AccountInfo.LANGUAGE_DEFAULT)) {
			languageSaved = context.getResources().getConfiguration().locale
					.getLanguage();
		}
		if (countrySaved.equalsIgnoreCase(AccountInfo.COUNTRY_DEFAULT)) {
			countrySaved = context.getResources().getConfiguration().locale
					.getCountry();
		}
		AccountInfo info = new AccountInfo(context, languageSaved,
				countrySaved);
		return info;
	}

	/**
	 * Returns an empty string when no path has been saved.
	 */
	public String getBackupPath() {
		return getString("backup_path","");
	}

	public void setBackupPath(String path) {
		putString("backup_path", path);
	}

	/**
	 * The flag defaults to true, and this class only offers a way to set it back to true.
	 */
	public boolean isDefaultName() {
		return isEnabledFor("default_name", true);
	}
	
	public void resetDefaultName() {
		setEnabledFor("default_name", true);
	}

	/**
	 * Stores a package name; the getter's fallback comes from the caller rather than from a fixed
	 * default.
	 */
	public void setDefaultSms(String pkgName) {
		putString("default_sms", pkgName);
	}

	public String getDefaultSms(String defValue) {
		return getString("default_sms", defValue);
	}

	/**
	 * Auto backup is off by default, and its time defaults to 22:00 (hour 22, minute 0).
	 */
	public boolean isAutoBackup() {
		return isEnabledFor("auto_backup", false);
	}

	public void setAutoBackup(boolean auto) {
		setEnabledFor("auto_backup", auto);
	}

	public int getAutoBackupHour() {
		return getInt("auto_backup_time_hour", 22);
	}

	public int getAutoBackupMinute() {
		return getInt("auto_backup_time_minute", 0);
	}

	/**
	 * Hour and minute are checked and stored independently. For example, (24, 30) leaves the saved
	 * hour as it was but stores minute 30, and (-1, 60) writes nothing.
	 */
	public void setAutoBackupTime(int hour, int minute) {
		if (hour >= 0 && hour <= 23) {
			putInt("auto_backup_time_hour", hour);
		}
		if (minute >= 0 && minute <= 59) {
			putInt("auto_backup_time_minute", minute);
		}
	}

	/**
	 * Counts manual backups made while auto backup is off; it is paired with the last click time
	 * stored below.
	 */
	public int getClickBackupCount() {
		return getInt("click_backup_cnt_when_no_auto_backup",0);
	}

	public void setClickBackupCount(int count) {
		putInt("click_backup_cnt_when_no_auto_backup", count);
	}

	/**
	 * Reads, adds one, then writes back as two separate store calls, so a count of 4 becomes 5.
	 */
	public void incrementClickBackupCount() {
		int clickCount = getClickBackupCount();
		clickCount++;
		putInt("click_backup_cnt_when_no_auto_backup", clickCount);
	}

	public long getClickBackupLastTime() {
		return getLong(
				"click_backup_last_time_when_no_auto_backup", 0);
	}

	/**
	 * Stamps the wall-clock time at the moment of the call instead of taking a value from the
	 * caller.
	 */
	public void recordClickBackupTime() {
		putLong(
				"click_backup_last_time_when_no_auto_backup",
				System.currentTimeMillis());
	}

	public boolean isPowerProtection() {
		return isEnabledFor("power_protection",false);
	}
	
	public void setPowerProtection(boolean state) {
		setEnabledFor("power_protection",state);
	}
	
	/**
	 * Auto-backup notifications default to off, while the plain backup notification below defaults
	 * to on.
	 */
	public boolean isAutoBackupNotify() {
		return isEnabledFor("auto_backup_notify",false);
	}

	public void setAutoBackupNotify(boolean state) {
		setEnabledFor("auto_backup_notify",state);
	}
	
	public boolean isBackupNotify() {
		return isEnabledFor("backup_notify",true);
	}

	public void setBackupNotify(boolean isBackupNotify) {
		setEnabledFor("backup_notify",isBackupNotify);
	}

	/**
	 * 设置联系人的上次备份状态
	 */
	public void setContactsBackupMask(int backupState) {
		// Writes only contacts_backup_mask_new; the old contacts_backup_mask key is touched only
		// by the getter.
		putInt("contacts_backup_mask_new", backupState);
	}

	/**
	 * 获取联系人的上次备份状态
	 * @return contacts backup state
	 */
	public int getContactsBackupMask() {
		// One-time migration: a nonzero value under the old key is converted, written to the new
		// key, and then the old key is set to 0, so later calls skip this block. The new value
		// keeps bit 0x1 and adds 0x80000000 if old bit 0x00040000 was set, otherwise 0x40000000.
		// For example, 0x00040001 becomes 0x80000001 and 0x00000001 becomes 0x40000001.
		int oldState = getInt("contacts_backup_mask", 0);
		if (oldState != 0) {
			// 将旧key中的备份状态迁移到新key
			int newState = 0;
			if ((oldState & 0x00040000) != 0)
				newState |= (oldState & 0x00000001) | 0x80000000;
			else
				newState |= (oldState & 0x00000001) | 0x40000000;
			// The new key is written before the old one is zeroed. If the second write fails, the
			// next call repeats the same conversion instead of losing the value.
			putInt("contacts_backup_mask_new", newState);
			putInt("contacts_backup_mask", 0);
		}
		// With nothing stored, contacts report 0x80000001, the same value migration yields for an
		// old state with 0x00040000 and 0x1 set. The SMS and call log getters default to 0
		// instead.
		return getInt("contacts_backup_mask_new", 0x80000001);//contacts backup state default
	}  
	
	/**
	 * 设置短信上次备份状态
	 */
	public void setSmsBackupMask(int backupState) {
		putInt("sms_backup_mask_new", backupState);
	}

	/**
	 * 获取短信上次备份状态
	 * @return sms backup state
	 */
	public int getSmsBackupMask() {
		// Same migration as for contacts, but keeping bit 0x2: 0x00040002 becomes 0x80000002, and
		// 0x00000004, which has bit 0x2 clear, becomes 0x40000000.
		int oldState = getInt("sms_backup_mask", 0);
		if (oldState != 0) {
			// 将旧key中的备份状态迁移到新key
			int newState = 0;
			if ((oldState & 0x00040000) != 0)
				newState |= (oldState & 0x00000002) | 0x80000000;
			else
				newState |= (oldState & 0x00000002) | 0x40000000;
			putInt("sms_backup_mask_new", newState);
			putInt("sms_backup_mask", 0);
		}
		return getInt("sms_backup_mask_new", 0);
	}
	
	/**
	 * 设置通话记录的上次备份状态
	 */
	public void setCalllogBackupMask(int backupState) {
		putInt("calllog_backup_mask_new", backupState);
	}

	/**
	 * 获取通话记录的上次备份状态
	 * @return call log backup state
	 */
	public int getCalllogBackupMask() {
		// Same migration, keeping bit 0x4: 0x00040004 becomes 0x80000004, and 0x00000005 becomes
		// 0x40000004.
		int oldState = getInt("calllog_backup_mask", 0);
		if (oldState != 0) {
			// 将旧key中的备份状态迁移到新key
			int newState = 0;
			if ((oldState & 0x00040000) != 0)
				newState |= (oldState & 0x00000004) | 0x80000000;
			else
				newState |= (oldState & 0x00000004) | 0x40000000;
			putInt("calllog_backup_mask_new", newState);
			putInt("calllog_backup_mask", 0);
		}
		return getInt("calllog_backup_mask_new", 0);
	}
	
	/**
	 * 设置书签的上次备份状态
	 */
	public void setBookmarkBackupMask(int backupState) {
		// From bookmarks onward, each data type uses a single key with default 0 and no migration
		// step.
		putInt("bookmark_backup_mask", backupState);
	}

	/**
	 * 获取书签的上次备份状态
	 * @return bookmark backup state
	 */
	public int getBookmarkBackupMask() {
		return getInt("bookmark_backup_mask", 0);
	}
	
	/**
	 * 设置图片的上次备份状态
	 */
	public void setPictureBackupMask(int backupState) {
		putInt("picture_backup_mask", backupState);
	}

	public int getPictureBackupMask() {
		return getInt("picture_backup_mask", 0);
	}
	
	/**
	 * 设置日历的上次备份状态
	 */
	public void setCalendarBackupMask(int backupState) {
		putInt("calendar_backup_mask", backupState);
	}

	public int getCalendarBackupMask() {
		return getInt("calendar_backup_mask", 0);
	}
	
	/**
	 * 设置闹钟的上次备份状态
	 */
	public void setAlarmBackupMask(int backupState) {
		putInt("alarm_backup_mask", backupState);
	}
	
	public int getAlarmBackupMask() {
		return getInt("alarm_backup_mask", 0);
	}

	/**
	 * 设置词典的上次备份状态
	 */
	public void setDictBackupMask(int backupState) {
		putInt("dict_backup_mask", backupState);
	}
	
	public int getDictBackupMask() {
		return getInt("dict_backup_mask", 0);
	}
	
	/**
	 * 设置音乐的上次备份状态
	 */
	public void setMusicBackupMask(int backupState) {
		putInt("music_backup_mask", backupState);
	}
	
	public int getMusicBackupMask() {
		return getInt("music_backup_mask", 0);
	}
	
	/**
	 * 设置app的上次备份状态
	 */
	public void setAppsBackupMask(int backupState) {
		putInt("apps_backup_mask", backupState);
	}

	public int getAppsBackupMask() {
		return getInt("apps_backup_mask", 0);
	}

	/**
	 * Defaults to 0 when no notification time has been stored.
	 */
	public long getShowedNotificationTime() {
		return getLong("showed_notification_time",0);
	}
	
	public void setShowedNotificationTime(long time) {
		putLong("showed_notification_time", time);
	}
	
	public void setNotificationAlarmFirstTime(long timeMillis) {
		putLong("notification_alarm_first_time_start",timeMillis);
	}
	
	public long getNotificationAlarmFirstTime() {
		return getLong("notification_alarm_first_time_start", 0);
	}
	
	/**
	 * Marking writes false; until then the flag reads true, like the other first-time flags here
	 * that default to true.
	 */
	public void markFirstTimeBackupDone() {
		setEnabledFor("first_time_backup", false);
	}

	public boolean isFirstTimeBackup() {
		return isEnabledFor("first_time_backup", true);
	}
	
	public void markFirstTimeRestoreVideoDone() {
		setEnabledFor("first_time_restore_video", false);
	}
	
	public boolean isFirstTimeRestoreVideo() {
		return isEnabledFor("first_time_restore_video", true);
	}

	/**
	 * 初次观察到数据变化的时间
	 */
	public void setDateDataChangeFirstTime(long timestamp){
		// Returns 0 when no first change has been recorded.
		putLong("date_data_change_first_time", timestamp);
	}

	/**
	 * 初次观察到数据变化的时间
	 */
	public long getDateDataChangeFirstTime(){
		return getLong("date_data_change_first_time", 0);
	}

	/**
	 * contacts第一次发生改变时间
	 */
	public void setContactsFirstChange(int value){
		// The per-type first-change values are ints, unlike the long timestamp above, and each
		// defaults to 0.
		putInt("contacts_first_change", value);
	}
	
	/**
	 * contacts第一次发生改变时间
	 */
	public int getContactsFirstChange(){
		return getInt("contacts_first_change", 0);
	}
	
	/**
	 * sms第一次发生改变时间
	 */
	public void setSmsFirstChange(int value){
		putInt("sms_first_change", value);
	}
	
	/**
	 * sms第一次发生改变时间
	 */
	public int getSmsFirstChange(){
		return getInt("sms_first_change", 0);
	}
	
	/**
	 * video第一次发生改变时间
	 */
	public void setVideoFirstChange(int value){
		putInt("video_first_change", value);
	}
	
	/**
	 * callLog第一次发生改变时间
	 */
	public void setCalllogFirstChange(int value){
		putInt("calllog_first_change", value);
	}
	
	/**
	 * callLog第一次发生改变时间
	 */
	public int getCalllogFirstChange(){
		return getInt("calllog_first_change", 0);
	}
	
	/**
	 * calendar第一次发生改变时间
	 */
	public void setCalendarFirstChange(int value){
		putInt("calendar_first_change", value);
	}
	
	/**
	 * calendar第一次发生改变时间
	 */
	public int getCalendarFirstChange(){
		return getInt("calendar_first_change", 0);
	}

	/**
	 * contacts当前第几次发生改变
	 */
	public void setContactsCurrentChange(int value){
		// Each data type keeps its current-change counter under its own int key, with default 0.
		putInt("contacts_current_change", value);
	}
	
	/**
	 * contacts当前第几次发生改变
	 */
	public int getContactsCurrentChange(){
		return getInt("contacts_current_change", 0);
	}
	
	/**
	 * sms当前第几次发生改变
	 */
	public void setSmsCurrentChange(int value){
		putInt("sms_current_change", value);
	}
	
	/**
	 * sms当前第几次发生改变
	 */
	public int getSmsCurrentChange(){
		return getInt("sms_current_change", 0);
	}
	
	/**
	 * callLog当前第几次发生改变
	 */
	public void setCalllogCurrentChange(int value){
		putInt("calllog_current_change", value);
	}
	
	/**
	 * callLog当前第几次发生改变
	 */
	public int getCalllogCurrentChange(){
		return getInt("calllog_current_change", 0);
	}
	
	/**
	 * calendar当前第几次发生改变
	 */
	public void setCalendarCurrentChange(int value){
		putInt("calendar_current_change", value);
	}
	
	/**
	 * calendar当前第几次发生改变
	 */
	public int getCalendarCurrentChange(){
		return getInt("calendar_current_change", 0);
	}
	
	/**
	 * video当前第几次发生改变
	 */
	public void setVideoCurrentChange(int value){
		putInt("video_current_change", value);
	}
	
	/**
	 * video当前第几次发生改变
	 */
	public int getVideoCurrentChange(){
		return getInt("video_current_change", 0);
	}
	
	public void setLastUsedSpaceSize(long value){
		putLong("last_used_space_size", value);
	}
	
	/**
	 * Returns 0L when no size has been stored.
	 */
	public long getLastUsedSpaceSize(){
		return getLong("last_used_space_size", 0L);
	}

	/**
	 * 清除炫目页导航标志
	 */
	public void clearSplashGuideNeed() {
		// The splash guide shows until this writes false, since the flag reads true by default.
		setEnabledFor("is_need_splash_guide", false);
	}

	/**
	 * 是否需要炫目页导航提示
	 */
	public boolean isNeedSplashGuide() {
		return isEnabledFor("is_need_splash_guide", true);
	}

	public void setLastApplyVerifyEmailTime(long mill) {
		putLong("last_apply_verify_email_time", mill);
	}

	public long getLastApplyVerifyEmailTime() {
		return getLong("last_apply_verify_email_time", 0);
	}
	
	/**
	 * 清除对应的红点
	 */
	public void clearRedDot(String url) {
		// The key is the fixed prefix followed by url, so each url has its own flag, and clearing
		// one leaves the others showing.
		setEnabledFor("is_need_show_red_dot" + url, false);
	}

	/**
	 * 根据传入的url判断当前是否需要显示对应的红点
	 * @param url 红点对应的标记
	 */
	public boolean isNeedShowRedDot(String url) {
		// An empty or null url answers false without touching storage; any other url that has
		// never been cleared reads true.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return isEnabledFor("is_need_show_red_dot" + url, true);
	}
	
	/**
	 * 清除配置升级的兼容标志
	 */
	public void clearConfigCompatibilityNeed() {
		setEnabledFor("is_need_config_compatibility_for_upgrade", false);
	}
	
	/**
	 * 判断是否需要保持配置中心升级的兼容
	 */
	public boolean isNeedConfigCompatibilityForUpgrade() {
		return isEnabledFor("is_need_config_compatibility_for_upgrade", true);
	}

	/**
	 * 记录升级时账号信息已更新
	 */
	public void onAccountUpdated() {
		// Only ever sets the flag to true.
		setEnabledFor("is_account_updated_for_upgrade", true);
	}

	/**
	 * 标记该账号已初始化
	 */
	public void markAccountInitialized(String email) {
		// Per-account flag: the email is appended to the prefix, so each address is tracked
		// separately and reads as not initialized until marked.
		setEnabledFor("is_account_initialized" + email, true);
	}

	/**
	 * 判断该账号是否已初始化
	 */
	public boolean isAccountInitialized(String email) {
		return isEnabledFor("is_account_initialized" + email, false);
	}

	/**
	 * 清除首次上传标志
	 */
	public void clearFirstTimeUpload() {
		setEnabledFor("is_first_time_upload", false);
	}
	
	/**
	 * 判断是否是首次上传
	 */
	public boolean isFirstTimeUpload() {
		return isEnabledFor("is_first_time_upload", true);
	}
	
	/**
	 * 设置平均每张图片大小
	 */
	@Override
	public void setTime(long fileSize){
		// Implements SyncStateStore.setTime by storing the value under size_each_picture; getTime
		// reads the same key back with default 0.
		putLong("size_each_picture", fileSize);
	}

	/**
	 * 获取平均每张图片大小
	 */
	@Override
	public long getTime(){
		return getLong("size_each_picture", 0);
	}

	/**
	 * 清除首次瘦身标志
	 */
	public void clearFirstSlim() {
		// The first-slim flag reads true until this writes false.
		setEnabledFor("is_first_slim", false);
	}
	
	/**
	 * 判断是否是首次瘦身
	 */
	public boolean isFirstSlim() {
		return isEnabledFor("is_first_slim", true);
	}

	/**
	 * 清除首次上报音频拓展名标志
	 */
	public void clearFirstTimeReportMediaAudioExt() {
		setEnabledFor("is_first_time_report_media_audio_ext", false);
	}
	
	/**
	 * 判断是否是首次上报音频拓展名
	 */
	public boolean isFirstTimeReportMediaAudioExt() {
		return isEnabledFor("is_first_time_report_media_audio_ext", true);
	}

	/**
	 * 清除首次校验SDCard图片标志
	 */
	@Override
	public void reset() {
		// The SyncStateStore reset and isReady methods share one key: reset writes false, and
		// isReady reads it with default true.
		setEnabledFor("is_first_time_verify_sdcard_picture_in_other", false);
	}
	
	/**
	 * 判断是否需要校验SDCard图片
	 */
	@Override
	public boolean isReady() {
		return isEnabledFor("is_first_time_verify_sdcard_picture_in_other", true);
	}

	/**
	 * 判断是否开启调试模式
	 */
	public boolean isDebugEnable() {
		// Debug mode is off unless it has been stored as true.
		return isEnabledFor("is_debug_enable", false);
	}
	
	/**
	 * 开启调试模式
	 */
	public void setDebugEnable(boolean isEnable) {
		setEnabledFor("is_debug_enable", isEnable);
	}

	/**
	 * @return 是否是第一次安装cmb
	 */
	public boolean isFirstTimeInstallCmb() {
		// Defaults to false, and the setter can store either value.
		return isEnabledFor("is_first_time_install_cmb", false);
	}
	
	/**
	 * @param flag 是否是第一次安装cmb
	 */
	public void setFirstTimeInstallCmb(boolean flag) {
		setEnabledFor("is_first_time_install_cmb", flag);
	}

	/**
	 *  保存开始扫描音乐的时间
	 */
	public void setMusicScanningTime(long time) {
		putLong("music_scanning_time", time);
	}
	
	public long getMusicScanningTime() {
		// Returns 0 when no scan time has been saved.
		return getLong("music_scanning_time", 0);
	}
	
	/**
	 *  音乐更新匹配结果到服务端的时间
	 */
	public void setMusicMatcherTime(long time) {
		putLong("music_matcher_time", time);
	}
	
	public long getMusicMatcherTime() {
		return getLong("music_matcher_time", 0);
	}

	@Override
	public void clearReady() {
		// clearReady and isOn mirror reset and isReady, but use a separate key for the multi-path
		// check.
		setEnabledFor("is_first_time_verify_multi_path_picture_in_other", false);
	}
	
	@Override
	public boolean isOn() {
		return isEnabledFor("is_first_time_verify_multi_path_picture_in_other", true);
	}

	public void markFirstTimeShowDrawer(){
		// Unlike most first-time flags in this class, this one starts false and marking sets it to
		// true.
		setEnabledFor("is_first_time_show_drawer", true);
	}
	
	public boolean isFirstTimeShowDrawer(){
		return isEnabledFor("is_first_time_show_drawer", false);
	}
	
	/**
	 * 获取上次创建云盘的日期
	 */
	public long getDate() {
		// Stored under the plain key "date"; 0 means it was never set.
		return getLong("date",0);
	}

	/**
	 * 持久化本地创建后台更新云盘目录日期
	 */
	public void setDate(long date) {
		putLong("date", date);
	}

	public void setTaskAutoRetryTime(long time) {
		// The retry time and the retry system time are kept under separate keys, and both default
		// to 0.
		putLong("task_auto_retry_time", time);
	}

	public long getTaskAutoRetryTime() {
		return getLong("task_auto_retry_time", 0);
	}

	public void setTaskAutoRetrySystemTime(long time) {
		putLong("task_auto_retry_system_time", time);
	}

	public long getTaskAutoRetrySystemTime() {
		return getLong("task_auto_retry_system_time", 0);
	}

	public void setTaskLastBackupResult(int result) {
		// Stores an int result code; the getter defaults to 0.
		putInt("task_last_backup_result", result);
	}

	public int getTaskLastBackupResult() {
		return getInt("task_last_backup_result", 0);
	}

	public void setTaskLastRestoreResult(int result) {
		putInt("task_last_restore_result", result);
	}

	/**
	 * 设置签到通知取消次数
	 */
	public void setCheckinNotifyCancelTimes(int times) {
		// The key literal is spelled "cancle". Changing it would stop reading values already
		// stored under it.
		putInt("checkin_notify_cancle_times", times);
	}
	
	/**
	 * 获取签到通知取消次数
	 */
	public int getCheckinNotifyCancelTimes() {
		return getInt("checkin_notify_cancle_times", 0);
	}

	/**
	 * 需要上传用户头像
	 */
	public void setNeedUploadUserAvatar(boolean isNeed) {
		setEnabledFor("is_need_upload_user_avatar", isNeed);
	}
	/**
	 * 是否需要上传用户头像
	 */
	public boolean isNeedUploadUserAvatar() {
		// Defaults to false, so no upload is pending until the setter stores true.
		return isEnabledFor("is_need_upload_user_avatar", false);
	}
	
	/**
	 * 已用存储阈值
	 */
	public void setSpaceUsedThreshold(long threshold) {
		putLong("space_used_threshold", threshold);
	}
	
	/**
	 * 获取已用存储阈值
	 */
	public long getSpaceUsedThreshold() {
		// Defaults to 1024 when no threshold has been stored.
		return getLong("space_used_threshold", 1024);
	}

	/**
	 * 注册成功后播放按钮
	 */
	public void setRegisterSuccessButton(int button) {
		putInt("register_success_button", button);
	}
	
	/**
	 * 获取注册成功后播放按钮
	 */
	public int getRegisterSuccessButton() {
		// Defaults to 1 when nothing is stored.
		return getInt("register_success_button", 1);
	}


    /**
     * 设置云音乐开关
     */
    public void setMusicSwitch(int music_switch){putInt("music_switch", music_switch);}


    /**
     * 设置新上镜标签开关
     */
    public void setNewLabelSwitch(int label_switch){putInt("new_label_switch", label_switch);}


    /**
     * 设置弹窗开关
     */
    public void setPopupSaveSpace(int pop_up){putInt("popup_save_space", pop_up);}

    /**
     * 获取弹窗开关
     */
    public int getPopupSaveSpace(){return getInt("popup_save_space", 0);}

	/**
	 * 清除sdk事件界面
	 */
	public void clearSdkEvent() {
		setEnabledFor("sdk_event", false);
	}
	
	/**
	 * 是否显示sdk事件
	 */
	public boolean isSdkEvent() {
		// Shows until clearSdkEvent writes false.
		return isEnabledFor("sdk_event", true);
	}

	/**
	 * 记录VIP用户验证时间
	 */
	public void setPreCheckUserTime(long time) {
		putLong("pre_check_user_time", time);
	}

	/**
	 * 获取VIP用户验证时间
	 */
	public long getPreCheckUserTime() {
		// Returns 0 when no check time has been recorded.
		return getLong("pre_check_user_time", 0);
	}

	/**
	 * 多台手机启动时，教扫描延迟一定时间
	 */
	public long getInitScanDelay() {
		// Only the cloud's settings (CloudParams) write this key; until they do, the scan runs at
		// once.
		return getLong("init_scan_delay", 0);
	}
	
	/**
	 * 是否为边栏推广用户
	 */
	public boolean isPromotionSidebar(){
		// Defaults to false, and there is no setter in this class.
		return isEnabledFor("promotion_sidebar", false);
	}
	
	/**
	 * 保存是否需要弹窗
	 */
	public void setPopupCleanContact(Boolean isShow) {
		// The Boolean argument is unboxed when passed to setEnabledFor, so passing null throws
		// NullPointerException; the same holds for the other Boolean-taking setters.
		setEnabledFor("popup_clean_contact", isShow);
	}
	
	/**
	 * 保存下次弹窗扫描时间
	 */
	public void setPopupCleanContactNextTime(long time) {
		putLong("popup_clean_contact_next_time", time);
	}
	
	/**
	 * 保存是否正在扫描中
	 */
	public void setPopupCleanContactScanning(Boolean isScaning) {
		setEnabledFor("popup_clean_contact_scaning", isScaning);
	}

	/**
	 * The clean-contacts prompt is due: the cloud allows it, no contacts scan is running and its
	 * next time has come.
	 */
	public boolean isPopupCleanContactDue() {
		// All three conditions must hold. With no next time stored, the comparison is against 0,
		// so the prompt is due as soon as it is allowed and no scan is flagged.
		return isEnabledFor("popup_clean_contact", false) && !isEnabledFor("popup_clean_contact_scaning", false)
				&& System.currentTimeMillis() >= getLong("popup_clean_contact_next_time", 0);
	}

	/**
	 * 最近上传c服务器的p账号
	 */
	public void setLastUploadedPAccount(String pAccount) {
		putString("last_uploaded_p_account", pAccount);
	}
	
	/**
	 * 获取最近上传c服务器的p账号
	 */
	public String getLastUploadedPAccount() {
		// Default is null, so a caller that reads before any save gets null.
		return getString("last_uploaded_p_account", null);
	}

	/**
	 * 是否需要显示红点
	 */
	public void setCheckInRedDot(String id, Boolean isShow) {
		// Per-id key built as the prefix plus "_" and id; isCheckInRedDotShown reads the same key.
		setEnabledFor("is_need_show_check_in_red_dot_" + id, isShow);
	}
	
	/**
	 * 前次存储的视频历史记录大小
	 */
	@Override
	public long getPeriod() {
		// The SyncStateStore period pair is stored under video_history_save_size, with default 0.
		return getLong("video_history_save_size",0);
	}

	@Override
	public void setPeriod(long peroid) {
		putLong("video_history_save_size", peroid);
	}
	

	/**
	 * 是否显示云盘红点提示
	 */
	public boolean isCheckInRedDotShown(String id) {
		// Read with default true, so an id that has never been set shows its dot.
		return isEnabledFor("is_need_show_check_in_red_dot_" + id, true);
	}
	/**
	 * 设置是否启动高效模式检查更新界面
	 */
	public void setAsyncDetailActivity(boolean isEnable) {
		setEnabledFor("is_async_detail_activity", isEnable);
	}
	/**
	 * 获取是否启动高效模式检查更新界面
	 */
	public boolean isAsyncDetailActivity() {
		// Defaults to false.
		return isEnabledFor("is_async_detail_activity", false);
	}

	/**
	 * 更多设置也没有小红点
	 */
	public boolean isMomentEntryTipsShow() {
		// The tip shows until clearMomentEntryTips writes false.
		return isEnabledFor("is_moment_entry_tips_show", true);
	}

	/**
	 * 清除小红点
	 */
	public void clearMomentEntryTips() {
		setEnabledFor("is_moment_entry_tips_show", false);
	}

	public void setVideoResultPage(boolean showed) {
		setEnabledFor("is_video_result_page", showed);
	}

	public boolean isVideoResultPage() {
		// Defaults to false.
		return isEnabledFor("is_video_result_page", false);
	}

	public int getDupEmailCount() {
		// Each duplicate count defaults to 0 and is written by setDupCounts.
		return getInt("dup_email_count", 0);
	}

	public int getDupPhoneCount() {
		return getInt("dup_phone_count", 0);
	}

	public int getDupNameCount() {
		return getInt("dup_name_count", 0);
	}

	public int getDupInvalidCount() {
		return getInt("dup_invalid_count", 0);
	}

	/**
	 * The duplicates the last contacts scan found, by kind, for the clean-contacts prompt.
	 */
	public void setDupCounts(int name, int phone, int email, int invalid) {
		// Each count is a separate key and a separate write; nothing groups the four together.
		putInt("dup_name_count", name);
		putInt("dup_phone_count", phone);
		putInt("dup_email_count", email);
		putInt("dup_invalid_count", invalid);
	}

	public void setLocalContactsCount(int count) {
		putInt("local_contacts_count", count);
	}

	/**
	 * video-end显示结果页?
	 */
	public boolean isVideoEndShowResultPage() {
		// setEnabled, from SyncStateStore, writes this same key.
		return isEnabledFor("video_end_show_resultpage", false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		setEnabledFor("video_end_show_resultpage", enabled);
	}
	
	/**
	 * Time of the last finished backup that counted for the streak of backup days.
	 */
	public long getLastBackupDoneTime() {
		return getLong("last_backup_done_time", 0L);
	}

	public void updateLastBackupDoneTime() {
		// Records the current wall-clock time rather than a value from the caller.
		putLong("last_backup_done_time", System.currentTimeMillis());
	}

	/**
	 * Number of consecutive days with a finished backup.
	 */
	public int getContinuousDays() {
		return getInt("continuous_backup_days", 0);
	}

	public void setContinuousDays(int days) {
		putInt("continuous_backup_days", days);
	}

	public void increaseContinuousDays() {
		// Reads, adds one, and writes back, so 3 becomes 4. setContinuousDays can store any value,
		// such as 0.
		setContinuousDays(getContinuousDays() + 1);
	}

	public boolean isFileSizeReported() {
		// One-way flag: markFileSizeReported sets it to true, and nothing here sets it back.
		return isEnabledFor("file_size_reported", false);
	}
	
	public void markFileSizeReported() {
		setEnabledFor("file_size_reported", true);
	}

	/**
	 * 保存是否允许签到通知悬浮通知
	 */
	public void setAllowShowCheckInNotification(String id, Boolean isAllow) {
		// The key literal is spelled "notificatino". Renaming it would orphan values already
		// stored, and the getter uses the same spelling.
		setEnabledFor("is_allow_show_check_in_notificatino_" + id, isAllow);
	}
	
	/**
	 * 获取是否允许签到通知悬浮通知
	 */
	public boolean isAllowShowCheckInNotification(String id) {
		return isEnabledFor("is_allow_show_check_in_notificatino_" + id, false);
	}
	
	/**
	 * 保存签到通知云配置信息
	 */
	public void setCheckInNotificationConfig(String id, String config) {
		// The config string is kept per id; the getter returns an empty string if none was saved.
		putString("check_in_notification_cloud_config_str_1_" + id, config);
	}
	
	/**
	 * 获取签到通知云配置信息
	 */
	public String getCheckInNotificationConfig(String id) {
		return getString("check_in_notification_cloud_config_str_1_" + id, "");
	}

	/**
	 * 保存签到通知首次显示状态
	 */
	public void setCheckInNotificationFirstShown(String id, Boolean isShown) {
		setEnabledFor("check_in_notification_first_shown_" + id, isShown);
	}
	
	/**
	 * 获取签到通知首次显示状态(默认false，未显示)
	 */
	public boolean isCheckInNotificationFirstShown(String id) {
		// Reads false for an id that has never been stored.
		return isEnabledFor("check_in_notification_first_shown_" + id, false);
	}
	
	/**
	 * 设置签到状态首次状态
	 */
	public void setOnceCheckedIn(String id, Boolean checkIn) {
		setEnabledFor("is_once_checked_in_" + id, checkIn);
	}
	
	/**
	 * 获取签到状态首次状态
	 */
	public boolean isOnceCheckedIn(String id) {
		// Reads false for an id that has never been stored.
		return isEnabledFor("is_once_checked_in_" + id, false);
	}
	
	/**
	 * 保存Service运行的次数
	 */
	public void setServiceRunCount(long runCount) {
		putLong("service_run_count", runCount);
	}
	
	/**
	 * 获取Service运行的次数
	 */
	public long getServiceRunCount() {
		// Returned as a long with default 0L.
		return getLong("service_run_count", 0L);
	}

	/**
	 * 保存绑定所用的手机号的区号
	 */
	public void setBindPhoneCountryCode(String countryCode) {
		putString("bind_phone_user_country_code", countryCode);
	}
	
	/**
	 * 获取绑定所用的手机号的区号 
	 */
	public String getBindPhoneCountryCode() {
		// Country code, number and geo are separate string keys, and each reads as an empty string
		// when unset.
		return getString("bind_phone_user_country_code", "");
	}

	/**
	 * 保存绑定所用的手机号码
	 */
	public void setBindPhoneNumber(String phoneNumber) {
		putString("bind_phone_user_phone_num", phoneNumber);
	}
	
	/**
	 * 获取绑定所用的手机号码
	 */
	public String getBindPhoneNumber() {
		return getString("bind_phone_user_phone_num", "");
	}
	
	/**
	 * 保存绑定手机号所用的geo（apk所在地）
	 */
	public void setBindPhoneGeo(String geo) {
		putString("bind_phone_user_phone_geo", geo);
	}
	
	/**
	 * 获取绑定手机号所用的geo
	 */
	public String getBindPhoneGeo() {
		return getString("bind_phone_user_phone_geo","");
	}

	/**
	 * 保存request值，让服务端发送验证码短信
	 */
	public void setBindPhoneRequireCode(String require) {
		putString("bind_phone_user_phone_require_code", require);
	}
	
	/**
	 * 保存点击发送验证码的时间点（毫秒）
	 * 只用于计算服务端返回来的verifyTime的结束时间点
	 */
	public void setBindPhoneConfirmTime(long millis) {
		putLong("bind_phone_send_phone_confirm_timemill", millis);
	}
	
	/**
	 * 获取点击发送验证码的时间点(毫秒)
	 */
	public long getBindPhoneConfirmTime() {
		// Returns 0 when no send time has been recorded.
		return getLong("bind_phone_send_phone_confirm_timemill", 0);
	}
	
	/**
	 * 设置是否应该弹出绑定完成的Dialog
	 */
	public void setShouldShowBindCompleteActivity(boolean shouldShow) {
		setEnabledFor("should_show_bind_complete_activity", shouldShow);
	}
	
	/**
	 * 判断绑定完成标志
	 */
	public boolean shouldShowBindCompleteActivity() {
		// Defaults to false.
		return isEnabledFor("should_show_bind_complete_activity", false);
	}
	
}
