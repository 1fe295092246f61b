/*
 * Forwards contact change notifications to a ResultListener as code 16384 without querying
 * anything. Each onChange cancels the pending runnable and reposts it 3 s later on the handler, so
 * a burst of changes produces one callback. Exceptions from the listener are swallowed.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.kbackup.engine.ResultListener;

public final class ContactObserver extends ContentObserver {

	Context context = null;
	private Handler handler = null;
	ResultListener engine = null;

	public ContactObserver(final Context context, final Handler handler) {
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
			// The context is unused apart from this check, which requires the observer to have
			// been built with one.
			if (context != null) {
				try {
					engine.onResultCode(16384);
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
