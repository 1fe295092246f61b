/*
 * Deletes rows matching one fixed thread_id through the content resolver on the mms-sms
 * conversations URI with simple=true appended; any exception is caught and ignored.
 */
package com.drarivik.kbackup.engine;

import android.net.Uri;

class KEngineConversationDeleteTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineConversationDeleteTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			Uri uri = Uri.parse("content://mms-sms/conversations");
			Uri.Builder builder = uri.buildUpon();

			builder.appendQueryParameter("simple", "true");
			this.engine.appContext
					.getContentResolver()
					.delete(
							builder.build(),
							"thread_id = ?",
							new String[] { "20140321" });

		}
		catch (Exception exception) {

		}

	}

}
