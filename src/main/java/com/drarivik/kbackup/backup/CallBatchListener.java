/*
 * Buffers each streamed Property in the call log owner's cloudItems list. It passes that list to
 * saveCloudItems whenever the list holds 100 or more entries, and once more in onEnd if any
 * entries remain; onStart does nothing.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.ResponseCallback;

/**
 * 取得一批的回调
 */
final class CallBatchListener implements ResponseCallback {

    @Override
    public void onData(Object property) {
        owner.cloudItems.add((Property) property);

        // 满100条提交一批
        if ((owner.cloudItems.size() >= 100)) {

            owner.saveCloudItems(owner.cloudItems);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {

        // 最后一批不足100的数据
        if (owner.cloudItems.size() > 0) {
            owner.saveCloudItems(owner.cloudItems);
        }
    }

    private CallBatchListener(CallLogSync owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; this package-private constructor is the one other classes can
     * call.
     */
    CallBatchListener(CallLogSync owner, byte dummy) {
        this(owner);
    }

    final CallLogSync owner;

}
