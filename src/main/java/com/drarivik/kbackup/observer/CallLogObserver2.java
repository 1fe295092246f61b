/*
 * Watches a content source and, once changes settle, has CallLogNotifyTask notify the listener set
 * through setListener; the constructor's handler both delivers onChange and runs the delayed task.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.kbackup.engine.ResultListener;

public final class CallLogObserver2 extends ContentObserver {
    Context context = null;
    private Handler handler = null;
    ResultListener listener = null;
    private Runnable notifyTask = new CallLogNotifyTask(this);

    public CallLogObserver2(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.handler != null) {
            // Removing the pending task before reposting collapses bursts: changes at 0 ms and
            // 1000 ms give one notification at 4000 ms.
            this.handler.removeCallbacks(this.notifyTask);
            this.handler.postDelayed(this.notifyTask, 3000);
        }
    }
}
