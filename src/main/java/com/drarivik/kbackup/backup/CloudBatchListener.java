/*
 * Adds each streamed Property to the dictionary owner's pendingResults. The whole list goes to the
 * static DictionarySyncManager.applyCloudResults once it holds at least 100 entries, and again in
 * onEnd if it is non-empty. The byte-taking constructor is the one callable from outside.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

/**
 * 分批收集数据的回调，每满100条提交一批
 */
final class CloudBatchListener extends Object implements ResponseCallback {

	@Override
	public void onData(final Object o) {
		owner.pendingResults.add((Property) o);
		if (owner.pendingResults.size() >= 100) {
			DictionarySyncManager.applyCloudResults(owner, owner.pendingResults);
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onEnd() {
		if (owner.pendingResults.size() > 0) {
			DictionarySyncManager.applyCloudResults(owner, owner.pendingResults);
		}
	}

	private CloudBatchListener(DictionarySyncManager owner) {
		this.owner = owner;
	}

	CloudBatchListener(DictionarySyncManager owner, byte dummy) {
		this(owner);
	}

	final DictionarySyncManager owner;

}
