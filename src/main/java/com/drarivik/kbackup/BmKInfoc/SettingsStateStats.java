/*
 * Snapshots the backup settings and the account language when report() runs and sends them as
 * "cmb_settings_state". The single instance is built when the class is first loaded and keeps the
 * context and settings object it got at that time, so KBackupApplication.mContext must already be
 * set then. Each report() reads fresh values from those settings, maps the language code to a
 * small number, sends everything and clears the fields.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.account.model.AccountInfo;

import java.util.HashMap;
import java.util.Map;

public final class SettingsStateStats {

	/**
	 * Numbers sent for the matched language codes; 0 is sent when there is no account or the code
	 * matches none of them.
	 */
	private static byte LANGUAGE_1 = 1;
	private static byte LANGUAGE_2 = 2;
	private static byte LANGUAGE_3 = 3;
	private static byte LANGUAGE_4 = 4;
	private static byte LANGUAGE_5 = 5;
	private static byte LANGUAGE_6 = 6;
	private static byte LANGUAGE_7 = 7;
	private static byte LANGUAGE_8 = 8;
	private static byte LANGUAGE_9 = 9;
	private static byte LANGUAGE_10 = 10;
	private static byte LANGUAGE_11 = 11;
	private static byte LANGUAGE_12 = 12;
	private static byte LANGUAGE_13 = 13;
	private static byte LANGUAGE_14 = 14;
	private static byte LANGUAGE_15 = 15;
	private static byte LANGUAGE_16 = 16;
	private static byte LANGUAGE_17 = 17;
	private static byte LANGUAGE_18 = 18;

	public static SettingsStateStats INSTANCE = new SettingsStateStats();

	private SettingsStateStats() {
		// Runs during static initialization of INSTANCE, so whatever context exists at that moment
		// is kept for the life of the instance.
		context = KBackupApplication.mContext;
		settings = BackupSettings.getInstance(context);
	}

	public static SettingsStateStats getInstance() {
		return INSTANCE;
	}

	private boolean scheduleBackupOn; // 定时备份开关
	private boolean reminderOn; // 增量提醒开关
	private boolean batteryOn; // 电池保护开关
	private int scheduleTime; // 定时备份时间
	private boolean scheduleNotification; // 定时备份通知开关
	private byte language; // 语言

	/**
	 * These initializers run before the constructor body, so the values the constructor assigns
	 * are the ones that remain.
	 */
	private Context context = null;
	private BackupSettings settings = null;

	public void report() {
		scheduleBackupOn = settings.isAutoBackup();
		reminderOn = settings.isBackupNotify();
		batteryOn = settings.isPowerProtection();
		// Minutes after midnight: a backup time of 22:30 is sent as 1350.
		scheduleTime = settings.getAutoBackupHour() * 60
				+ settings.getAutoBackupMinute();
		scheduleNotification = settings.isAutoBackupNotify();

		AccountInfo acc = settings.loadLocale(context);
		// A null result from loadLocale sends language 0.
		if (acc == null) {
			language = 0; // 未知
		} else {
			String lg = acc.getLanguage();
			// Codes are compared in order and the first equal one wins; lg must not be null here.
			if (lg.equals(AccountInfo.LANGUAGE_CODE_1)) {
				language = LANGUAGE_1;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_2)) {
				language = LANGUAGE_2;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_3)) {
				language = LANGUAGE_3;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_4)) {
				language = LANGUAGE_4;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_5)) {
				language = LANGUAGE_5;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_6)) {
				language = LANGUAGE_6;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_7)) {
				language = LANGUAGE_7;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_8)) {
				language = LANGUAGE_8;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_9)) {
				language = LANGUAGE_9;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_10)) {
				language = LANGUAGE_10;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_11)) {
				language = LANGUAGE_11;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_12)) {
				language = LANGUAGE_12;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_13)) {
				language = LANGUAGE_13;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_14)) {
				language = LANGUAGE_14;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_15)) {
				language = LANGUAGE_15;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_16)) {
				language = LANGUAGE_16;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_17)) {
				language = LANGUAGE_17;
			} else if (lg.equals(AccountInfo.LANGUAGE_CODE_18)) {
				language = LANGUAGE_18;
			} else {
				language = 0;
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		// Switches are inverted when sent: on goes out as 0 and off as 1, and the other switch
		// fields below follow the same rule.
		map.put("schedule_backup_switch", "" + (scheduleBackupOn ? 0 : 1)); // 定时备份开关
																				// (打开
																				// 0
																				// ,关闭
																				// 1)
		map.put("reminder_switch", "" + (reminderOn ? 0 : 1)); // 增量提醒开关(打开
																// 0 ,关闭
																// 1)
		map.put("battery", "" + (batteryOn ? 0 : 1)); // 电池保护开关(打开 0 ,关闭 1)
		map.put("schedule_time", "" + scheduleTime); // 定时备份时间(分钟数)
		map.put("schedule_notification", "" + (scheduleNotification ? 0 : 1)); // 定时备份通知开关(打开
																				// 0
																				// ,关闭
																				// 1)
		map.put("language", "" + language); // 语言
		InfocInitializer.report(map, "cmb_settings_state", false);

		// Clearing the fields changes nothing for the next report(), which reads every value
		// again.
		scheduleBackupOn = false; // 定时备份开关
		reminderOn = false; // 增量提醒开关
		batteryOn = false; // 电池保护开关
		scheduleTime = 0; // 定时备份时间
		scheduleNotification = false; // 定时备份通知开关
		language = 0; // 语言
	}
}
