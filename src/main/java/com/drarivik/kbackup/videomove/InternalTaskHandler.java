/*
 * Runs background task messages on the thread whose looper this handler was created on. Message
 * code 1 passes the first data item to the task's finish, code 2 passes the whole array to
 * onProgressUpdate, and other codes are ignored.
 */
package com.drarivik.kbackup.videomove;

import android.os.Handler;
import android.os.Message;

//处理任务结果和进度消息的Handler
final class InternalTaskHandler extends Handler {

    private InternalTaskHandler() {
    }

    InternalTaskHandler(byte unused) {
        this();
    }

    @Override
    public final void handleMessage(final Message msg) {
        // The cast happens before the switch, so every message posted here has to carry an
        // AsyncTaskResult.
        final AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
        switch (msg.what) {
            case 1: //结果
                result.task.finish(result.data[0]);
                break;
            case 2: { //进度
                CustomAsyncTask task = result.task;
                Object[] data = result.data;
                task.onProgressUpdate(data);
                break;
            }
        }
    }
}
