/*
 * Buffers MMS Property records from a streamed response in the task's mmsTasks list and passes
 * that list to SmsBackupTask in batches.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

final class MmsBatchCallback
	implements ResponseCallback{
	private final SmsBackupTask task;

	MmsBatchCallback(SmsBackupTask smsbackuptask){
		task = smsbackuptask;
	}

	public final void onData(Object obj) {
		Property property = (Property)obj;
		task.mmsTasks.add(property);
		// Hands the list over once it holds at least 100 records; onEnd hands over whatever
		// non-empty list remains.
		if(task.mmsTasks.size() >= 100){
			SmsBackupTask.applyCloudMmsProperties(task, task.mmsTasks);
		}
	}

	public final void onEnd() {
		if(task.mmsTasks.size() > 0)
			SmsBackupTask.applyCloudMmsProperties(task, task.mmsTasks);
	}

	public final void onStart() {
		
	}
}
