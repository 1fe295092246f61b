/*
 * Collects streamed contact Property items in the owner's scannedCloudContacts and hands that list
 * to the static applyCloudContacts. This happens at 100 or more entries and again in onEnd if any
 * entries remain.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

import java.util.ArrayList;

final class ListBatchListener implements ResponseCallback {

	@Override
	public void onData(Object property) {
		owner.scannedCloudContacts.add((Property) property);

		// 满100条提交一批
		if ((owner.scannedCloudContacts.size() >= 100)) {

			ContactsSyncManager.applyCloudContacts(owner, owner.scannedCloudContacts);
		}
	}

	@Override
	public void onStart() {
		// Each new stream starts with a fresh, empty photoDownloads list on the owner, replacing
		// whatever an earlier stream left there.
		owner.photoDownloads = new ArrayList<>();
	}

	@Override
	public void onEnd() {
		// 最后一批不足100的数据
		if (owner.scannedCloudContacts.size() > 0) {
			ContactsSyncManager.applyCloudContacts(owner, owner.scannedCloudContacts);
		}
	}

	private ListBatchListener(ContactsSyncManager owner2) {
		this.owner = owner2;
	}

	ListBatchListener(ContactsSyncManager owner2, byte dummy) {
		this(owner2);
	}

	final ContactsSyncManager owner;

}
