/*
 * Accumulates each streamed Property in the alarm backup owner's cloudPending list. It calls
 * saveCloudItems with that list whenever it holds at least 100 entries, and flushes a non-empty
 * remainder in onEnd.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

/**
 * 分批收集数据的回调，每满100条提交一批
 * */
final class ItemBatchListener extends Object implements
		ResponseCallback {

	final AlarmBackup owner;

	private ItemBatchListener(AlarmBackup owner) {
		this.owner = owner;
	}

	ItemBatchListener(AlarmBackup owner, byte dummy) {
		this(owner);
	}

	@Override
	public void onData(final Object o) {
		owner.cloudPending.add((Property) o);
		if (owner.cloudPending.size() >= 100) {
			owner.saveCloudItems(owner.cloudPending);
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onEnd() {
		if (owner.cloudPending.size() > 0) {
			owner.saveCloudItems(owner.cloudPending);
		}
	}

}
