/*
 * Buffers SMS Property records from a streamed response in the task's smsTasks list, handing the
 * list to SmsBackupTask in batches.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

final class SmsBatchCallback
	implements ResponseCallback {
	private final SmsBackupTask task;

		SmsBatchCallback(SmsBackupTask smsbackuptask){
		task = smsbackuptask;
	}
	
	public final void onData(Object obj) {
		Property property = (Property)obj;
		task.smsTasks.add(property);
		// Passes the list on once it reaches 100 records or more; onEnd passes on any non-empty
		// leftover.
		if(task.smsTasks.size() >= 100){
			SmsBackupTask.applyCloudSmsProperties(task, task.smsTasks);
		}
	}

	public final void onEnd() {
		if(task.smsTasks.size() > 0)
			SmsBackupTask.applyCloudSmsProperties(task, task.smsTasks);
	}

	public final void onStart() {
		return;
	}
}
