/*
 * Shows a prompt, with dialog id 1039, asking whether running backup or restore tasks should
 * continue after a network change. The chosen button resumes or stops the tasks through
 * BackupEngineClient, records the choice in PauseClickInfoc, reports it and closes the activity.
 * start() launches the activity from any Context.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.kbackup.BmKInfoc.PauseClickInfoc;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;

public class NetworkChangeWarningActivity extends BaseActivity {

	private BackupPromptDialogFragment taskFragment = null;
	
	public static void start(final Context context, final Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, NetworkChangeWarningActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when the Context is not an Activity, such as a
		// service or receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// The extra defaults to true, which gives appear type 1. An explicit false gives type 2.
		// The appear place is always 3 on this screen.
		boolean isBackupOrRestore = bundle.getBoolean("backupOrRestory", true);
		PauseClickInfoc.getInstance().setAppearType(!isBackupOrRestore ? (byte) 2 : (byte) 1);
		PauseClickInfoc.getInstance().setAppearPlace((byte) 3);
		// When isAsyncDetailActivity is set, no dialog is shown. The activity then stays open with
		// nothing to confirm or cancel.
		if (!BackupSettings.getInstance(this).isAsyncDetailActivity()) {
			taskFragment.showWithArgs(1039, bundle);
		}
	}

	@Override
	public final void onDialogConfirm(int id, Bundle bundle) {
		// Only id 1039 is handled. Any other id leaves the activity open.
		switch (id) {
		case 1039:
			BackupEngineClient.getInstance().continueTasks();
			PauseClickInfoc.getInstance().setButtonClick((byte) 2);
			PauseClickInfoc.getInstance().report();
			finish();
			break;
		}
	}

	@Override
	public final void onDialogCancel(int id, Bundle bundle) {
		switch (id) {
		case 1039:
			BackupEngineClient.getInstance().stopTasks();
			PauseClickInfoc.getInstance().setButtonClick((byte) 1);
			PauseClickInfoc.getInstance().report();
			finish();
			break;
		}
	}

}
