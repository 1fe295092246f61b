/*
 * Handler that holds its result page weakly. Message code 1 makes the page show its move dialog,
 * and messages that arrive after the page has been collected are dropped.
 */
package com.drarivik.kbackup.videomove;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class UpdateHandler extends Handler {

    private final WeakReference<VideoMoveResultPage> updateRef;

    public UpdateHandler(VideoMoveResultPage ref) {
        updateRef = new WeakReference<VideoMoveResultPage>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        VideoMoveResultPage ref = updateRef.get();
        if (ref != null) {
            switch (msg.what) {
                case 1:
                    ref.showMoveDialog();
                    break;
            }
        }
    }
}
