/*
 * Buffers each streamed contact group Property in the owner's scannedCloudGroups list. It passes
 * that list to the static ContactsSyncManager.applyCloudGroups once it reaches 100 entries, and in
 * onEnd when entries remain. onStart resets nothing, so whatever the list holds when a stream
 * begins is included.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

/**
 * 分批收集数据的回调，每满100条提交一批
 *
 */
final class UploadBatchListener implements ResponseCallback {

    @Override
    public void onData(Object property) {
        owner.scannedCloudGroups.add((Property) property);

        // 满100条提交一批
        if ((owner.scannedCloudGroups.size() >= 100)) {

            ContactsSyncManager.applyCloudGroups(owner, owner.scannedCloudGroups);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {

        // 最后一批不足100的数据
        if (owner.scannedCloudGroups.size() > 0) {
            ContactsSyncManager.applyCloudGroups(owner, owner.scannedCloudGroups);
        }
    }

    private UploadBatchListener(ContactsSyncManager owner) {
        this.owner = owner;
    }

    UploadBatchListener(ContactsSyncManager owner, byte dummy) {
        this(owner);
    }

    final ContactsSyncManager owner;

}
