package com.drarivik.kbackup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;

/**
 * Receives the daily "show_check_in_red_dot" broadcast the core service schedules: the check-in
 * red dot is shown again for the signed-in account (the screens read
 * BackupSettings.isCheckInRedDotShown and clear it once seen), and the check-in notification alarm
 * is set again from the current notice card.
 */
public final class RedDotReceiver extends BroadcastReceiver {

	private final KBackupCoreService service;

	public RedDotReceiver(KBackupCoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"show_check_in_red_dot".equals(intent.getAction())) {
			return;
		}
		try {
			String email = UserInfo.getInstance(context).getUserEmail();
			if (!TextUtils.isEmpty(email)) {
				BackupSettings.getInstance(context).setCheckInRedDot(email, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (service != null) {
			service.updateCheckInNotify(true);
		}
	}
}
