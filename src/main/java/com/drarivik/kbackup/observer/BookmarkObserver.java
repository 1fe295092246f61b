/*
 * Watches the browser bookmark provider and tells a ResultListener when the number of bookmarks
 * changes. The constructor records a baseline count. Each onChange restarts a 3-second delay on
 * the handler, so a burst of notifications leads to one recount. The runnable compares the fresh
 * count with the baseline and sends code 1024 only when they differ and a listener is set.
 * refresh() resets the baseline without notifying.
 */
package com.drarivik.kbackup.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Browser;

import com.drarivik.kbackup.engine.ResultListener;

public final class BookmarkObserver extends ContentObserver {
	private Context context = null;
	int bookmarkCount = 0;
	private Handler handler = null;
	ResultListener engine = null;

	// 构造函数
	public BookmarkObserver(final Context context, final Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
		bookmarkCount = queryBookmarkCount();
	}

	/**
	 * Counts only rows whose BOOKMARK column is not 0. A null context, a null cursor or a query
	 * that throws all give 0, so a failed query looks like zero bookmarks.
	 */
	final int queryBookmarkCount() {
		int retcount = 0;
		Cursor cursor = null;
		if (context != null) {
			final ContentResolver contentResolver = context
					.getContentResolver();
			try {
				String strWhere = android.provider.Browser.BookmarkColumns.BOOKMARK
						+ "!=" + 0;
				cursor = contentResolver.query(Browser.BOOKMARKS_URI, null,
						strWhere, null, null);
				if (cursor != null) {
					retcount = cursor.getCount();
					cursor.close();
					// Nulling after the close keeps the finally block from closing the cursor a
					// second time.
					cursor = null;
				}
			} catch (final Exception e) {

			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (final Exception e) {

					}
				}
			}
		}
		return retcount;
	}

	public final void refresh() {
		bookmarkCount = queryBookmarkCount();
	}

	public final void setListener(final ResultListener _engine) {
		this.engine = _engine;
	}

	private Runnable refreshRunnable = new Runnable() {

		@Override
		public final void run() {
			if (engine != null) {
				int _bookmarkCount = queryBookmarkCount();
				if (_bookmarkCount != bookmarkCount) {
					try {
						engine.onResultCode(1024);
						// The baseline moves only after the listener returns; if it throws, the
						// old count stays and the next change retries. Example: baseline 5, query
						// returns 6, so 1024 is sent and the baseline becomes 6.
						bookmarkCount = _bookmarkCount;
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	@Override
	public final void onChange(final boolean selfChange) {
		super.onChange(selfChange);
		if (handler != null) {
			// Removing before posting debounces: five notifications within 3 s leave one pending
			// run, 3 s after the last one.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 3000L);
		}

	}

}
