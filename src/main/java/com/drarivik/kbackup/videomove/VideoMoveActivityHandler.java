/*
 * Handler that forwards every message, together with its activity, to
 * VideoMoveActivity.dispatchMessage. It holds the activity weakly so pending messages do not keep
 * it alive, and once the activity has been collected, messages are dropped.
 */
package com.drarivik.kbackup.videomove;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class VideoMoveActivityHandler extends Handler {

    private final WeakReference<VideoMoveActivity> activityRef;

    public VideoMoveActivityHandler(VideoMoveActivity activity) {
        activityRef = new WeakReference<VideoMoveActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        VideoMoveActivity activity = activityRef.get();
        if (activity != null) {
            VideoMoveActivity.dispatchMessage(activity, msg);
        }
    }
}
