/*
 * Forwards media change notifications to a ResultListener as code 32768. Each onChange cancels the
 * pending runnable and reposts it 3 s later on the handler, so a burst yields a single callback.
 * Listener exceptions are swallowed.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.kbackup.engine.ResultListener;

public final class MediaObserver extends ContentObserver {
	Context context = null;
	private Handler handler = null;
	ResultListener engine = null;

	// 构造函数
	public MediaObserver(final Context context, final Handler handler) {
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
			// Fires only when a non-null context was passed to the constructor.
			if (context != null) {
				try {

					engine.onResultCode(32768);
				} catch (final Exception e) {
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
