/*
 * Dispatches each click on the settings screen by view id. Some rows open other activities or
 * dialogs. The check rows flip a setting and write both the stored value and the on-screen
 * checkbox. Several cases read shared state on SettingActivity, such as backupEngine, settings and
 * region. Leaving through the title bar saves pending changes before the activity finishes.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.notification.Notifier;
import com.drarivik.kbackup.activity.helper.CloudMsgViewHelper;

final class SettingClickListener implements View.OnClickListener {

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.layout_language:
			activity.startActivity(new Intent(activity, SetLanguageActivity.class));
			break;
		case R.id.check_auto_backup: {
			SettingActivity.toggleAutoBackup();

			boolean doingBackup = activity.backupEngine.getBackupMode() == 1 ? true : false;
			if (activity.backupNotifyBox.isChecked() && doingBackup) {// 如果选中了“备份时弹框提醒”，并且点击“关闭自动备份”的时候正在自动备份时，需要弹出阻止提示
				Toast.makeText(activity, R.string.settings_backup_notify_warning, Toast.LENGTH_SHORT).show();
			}
			// The views are refreshed last, so they show the state after toggleAutoBackup.
			activity.updateBackupViews();
		}
			break;
		case R.id.layout_backup_config:
			activity.startActivity(new Intent(activity, SelectAutoBackupItemsActivity.class));
			break;
		case R.id.layout_backup_time: {
			activity.progressDialog.showById(1016);
		}
			break;
		case R.id.check_power_protection:
			// Cloud status 1 counts as on. The flipped value goes to the checkbox and back to the
			// engine as 1 or 0.
			boolean powerProtection = (activity.backupEngine.getCloudStatus() == 1) ? true : false;
			powerProtection = !powerProtection;
			activity.powerProtectionBox.setChecked(powerProtection);
			activity.backupEngine.setCloudStatus(powerProtection ? 1 : 0);
			break;
		case R.id.check_auto_backup_notify: {
			// The negation of the stored value is written to both the checkbox and the settings,
			// so the two match afterwards even if they differed before.
			boolean notify = activity.settings.isAutoBackupNotify();
			activity.autoBackupNotifyBox.setChecked(!notify);
			activity.settings.setAutoBackupNotify(!notify);
		}
			break;
		case R.id.check_backup_notify: {
			boolean doingBackup = activity.backupEngine.getBackupMode() == 1 ? true : false;
			if (!doingBackup) {
				
				// When no backup is running, this is a plain toggle.
				boolean notify = activity.settings.isBackupNotify();
				activity.settings.setBackupNotify(!notify);
				activity.backupNotifyBox.setChecked(!notify);
			} else {// 当前正在自动备份，要阻止用户操作
				Toast.makeText(activity, R.string.settings_backup_notify_warning, Toast.LENGTH_SHORT).show();
				
				// While a backup is running, the setting is forced off rather than flipped, even
				// if it was already off.
				activity.settings.setBackupNotify(false);
				activity.backupNotifyBox.setChecked(false);
			}
		}
			break;
		case R.id.check_check_in_setting_notify: {
			// TextUtils.isEmpty is also true for null, so a null region becomes an empty one
			// before it is used as the lookup key.
			if(TextUtils.isEmpty(activity.region)){
				activity.region ="" ;
			}
			boolean notify = activity.settings.isAllowShowCheckInNotification(activity.region);
			activity.checkInNotifyBox.setChecked(!notify);
			activity.settings.setAllowShowCheckInNotification(activity.region, !notify);
		}
			break;
		case R.id.layout_clear_cache: {
			Bundle bundleText = new Bundle();
			// Passes the size currently shown on screen to dialog 1032, not a fresh measurement.
			String cacheSize = activity.cacheSizeText.getText().toString();
			bundleText.putString("cacheSize", cacheSize);
			activity.progressDialog.showWithArgs(1032, bundleText);
		}
			break;
		case R.id.layout_add_space: {
			SettingActivity.onAddSpaceClick();
			CloudMsgViewHelper.reportCloudMessageShown(2, activity.cloudMsg);

			Intent addSpaceIntent = new Intent(activity, ExpandSpaceWebActivity.class);
			// The extras carry a byte code and the click time in milliseconds.
			addSpaceIntent.putExtra("extra_intent", (byte) 6);
			addSpaceIntent.putExtra("extra_intent_click_et", System.currentTimeMillis());
			activity.startActivity(addSpaceIntent);
		}
			break;
		case R.id.layout_feedback:
			activity.startActivity(new Intent(activity, FeedBackActivity.class));
			break;
		case R.id.layout_about:
			activity.startActivity(new Intent(activity, AboutActivity.class));
			break;
		case R.id.allowreport_title:
			LocalWebActivity.launch(activity);
			activity.reportClick((byte) 5);
			break;
		case R.id.check_allowreport: {
			activity.toggleAllowReport();
		}
			break;
		case R.id.custom_title_label:
		case R.id.custom_title_btn_left: {
			// Saving before finish keeps edits made on this screen from being lost.
			activity.saveIfChanged();
			activity.finish();
			break;
		}
		case R.id.layout_update: {
			Notifier.openAppPage(activity, AppInfoUtils.getPackageName());
			activity.reportClick((byte) 4);
		}
			break;
		default:
			break;
		}
	}

	SettingClickListener(final SettingActivity activity) {
		this.activity = activity;
	}

	final SettingActivity activity;
}
