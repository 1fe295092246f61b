/*
 * Shows a non-cancelable prompt dialog or opens the change-default-SMS screen, chosen by the
 * intent's message_type extra, and signals a static semaphore once the user answers. handleIntent
 * runs both for the starting intent and for any later one delivered to the running instance.
 * Confirming dialog 1012 or 1013, or returning from request 2, releases the semaphore and
 * finishes; cancelling only finishes. The back key is consumed, so the user must answer.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.utils.IntentUtil;

import java.util.concurrent.Semaphore;

public class SmsPermissionDialogActivity extends BaseActivity {

    /**
     * releasePermissionSemaphore sets this to null after releasing, so each assigned semaphore is
     * released at most once and later calls do nothing.
     */
    private static Semaphore permissionSemaphore = null;
    private static final Object lock = new Object();

    private BackupPromptDialogFragment dialog = null;

	@Override
	public final void onDialogCancel(int dialogId, Bundle data) {
		finish();
	}

	@Override
	public final void onDialogConfirm(int dialogId, Bundle data) {
	    // Every dialog id finishes the activity; only 1012 and 1013 also release the semaphore and
	    // dismiss the dialog.
	    synchronized (lock) {
			switch (dialogId) {
			case 1012:
			    releasePermissionSemaphore();
				dialog.dismiss();
				break;
			case 1013:
			    releasePermissionSemaphore();
				dialog.dismiss();
				break;
		    }
			finish();
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    synchronized (lock) {
		    switch (requestCode) {
		    // The result code is not checked, so returning from the default-SMS screen for request
		    // 2 releases the semaphore whatever the user chose.
		    case 2:
			    releasePermissionSemaphore();
			    finish();
			    break;
		    }
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity cannot be left without answering.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        dialog.setCancelable(false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        // A missing extra reads as -1 and is only logged; any unlisted type is ignored.
        int type = intent.getIntExtra("message_type", -1);
        switch (type) {
        case -1:
                KLog.debug(KLogFeature.alone, "receive invalid messsage");
            break;

        case 1:
                dialog.showById(1012);
            break;

        case 2:
            String pkgName = intent.getStringExtra("pkg_name");
            startActivityForResult(
                IntentUtil.createChangeDefaultSmsIntent(pkgName),
                2);
            break;

        case 3:
                dialog.showById(1013);
                break;

        default:
            break;
        }
    }
 
    private static void releasePermissionSemaphore() {
        if (null != permissionSemaphore) {
            permissionSemaphore.release();
            permissionSemaphore = null;
        }
    }
}
