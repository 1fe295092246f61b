/*
 * Forwards change notifications to a ResultListener as code 4096. Each onChange cancels the
 * pending runnable and reposts it 3 s later on the handler, so rapid changes collapse into one
 * callback. Listener exceptions are printed, not rethrown.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.kbackup.engine.ResultListener;

public final class SyncTriggerObserver extends ContentObserver {
	Context context = null;
	private Handler handler = null;
	ResultListener engine = null;

	// 构造函数
	public SyncTriggerObserver(final Context context, final Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	public final void setListener(final ResultListener _engine) {
		this.engine = _engine;
	}

	private Runnable syncRunnable = new Runnable() {

		@Override
		public final void run() {
			// The context is otherwise unused and serves only as a guard.
			if (context != null) {
				try {
					engine.onResultCode(4096);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public final void onChange(final boolean selfChange) {
		super.onChange(selfChange);
		if (handler != null) {
			handler.removeCallbacks(syncRunnable);
			handler.postDelayed(syncRunnable, 3000L);
		}
	}

}
