/*
 * Adds each streamed Property to the bookmark owner's pendingRequests. It calls saveCloudBookmarks
 * with that list whenever it holds 100 or more entries, and once more in onEnd if it is not empty.
 * Only the constructor taking an ignored byte argument is visible outside this class.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

/**
 * 分批收集数据的回调，每满100条提交一批
 * */
final class ScanBatchListener extends Object implements ResponseCallback {

    final BookmarkManager owner;

    private ScanBatchListener(BookmarkManager owner) {
        this.owner = owner;
    }

    ScanBatchListener(BookmarkManager owner, byte dummy) {
        this(owner);
    }

    @Override
    public void onData(final Object o) {
        owner.pendingRequests.add((Property) o);
        if (owner.pendingRequests.size() >= 100) {
            owner.saveCloudBookmarks(owner.pendingRequests);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {
        if (owner.pendingRequests.size() > 0) {
            owner.saveCloudBookmarks(owner.pendingRequests);
        }
    }

}
