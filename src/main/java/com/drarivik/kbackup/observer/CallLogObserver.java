/*
 * Detects call log changes by keeping a snapshot of the newest call (id, number, date) and the
 * total row count, and reports code 4 to a ResultListener when the snapshot differs. The snapshot
 * is held in static fields, so every instance in the process shares it. The constructor loads the
 * snapshot, and each onChange restarts a 3-second delayed scan on the handler.
 */
package com.drarivik.kbackup.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.drarivik.kbackup.engine.ResultListener;

public final class CallLogObserver extends ContentObserver {
	/**
	 * A value of -1 or null means no snapshot has been taken yet.
	 */
	static long lastCallId = -1;
	static long lastCallDate = -1;
	static long lastCallCount = -1;
	static String lastCallNumber = null;
	Context context = null;
	private Handler handler = null;
	ResultListener engine = null;
	public CallLogObserver(final Context context, final Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
		loadLastCall();
	}

	/**
	 * Orders the calls newest-first and keeps the first row. When the log is empty, only the count
	 * becomes 0 and the old id, number and date remain. Exceptions are swallowed and leave the
	 * previous values.
	 */
	public final void loadLastCall() {
		if (context != null) {
			Cursor cursor = null;
			try {
				final ContentResolver resolver = context.getContentResolver();
				cursor = resolver.query(CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls._ID,
								CallLog.Calls.NUMBER, CallLog.Calls.DATE },
						null, null, CallLog.Calls.DATE + " DESC");
				if (cursor != null) {
					lastCallCount = cursor.getCount();
					if (lastCallCount > 0) {
						cursor.moveToFirst();
						lastCallId = cursor.getLong(0);
						lastCallNumber = cursor.getString(1);
						lastCallDate = cursor.getLong(2);
					}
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
	}

	public final void setListener(final ResultListener _engine) {
		this.engine = _engine;
	}

	private Runnable scanRunnable = new Runnable() {

		@Override
		public final void run() {
			Cursor cursor = null;
			boolean hasLost = false;
			if (context != null) {
				try {
					final ContentResolver resolver = context
							.getContentResolver();
					cursor = resolver.query(CallLog.Calls.CONTENT_URI,
							new String[] { CallLog.Calls._ID,
									CallLog.Calls.NUMBER, CallLog.Calls.DATE },
							null, null, CallLog.Calls.DATE + " DESC");
					if (cursor != null) {
						final int count = cursor.getCount();
						if (count > 0) {
							cursor.moveToFirst();
							final long callId = cursor.getLong(0);
							final String callNumber = cursor.getString(1);
							final long callDate = cursor.getLong(2);
							// Any mismatch counts as a change. A null number never matches, so a
							// newest call without a number reports on every scan. Example: a new
							// call raises the count from 10 to 11 with a new id, so the snapshot
							// is replaced. Deleting an older call keeps the same newest row but
							// drops the count to 10, which also reports.
							if (callNumber != null
									&& callNumber.equals(lastCallNumber)
									&& callDate == lastCallDate
									&& lastCallId == callId
									&& count == lastCallCount) {
								hasLost = false;
							} else {
								lastCallId = callId;
								lastCallCount = count;
								lastCallNumber = callNumber;
								lastCallDate = callDate;
								hasLost = true;
							}
						} else if (count == 0 && lastCallCount != count) {
							lastCallId = -1;
							lastCallDate = -1;
							lastCallCount = count;
							lastCallNumber = null;
							hasLost = true;
						}
					}

					// The snapshot is updated before notifying, so a listener that throws
					// (swallowed below) does not cause a retry on the next scan.
					if (hasLost) {
						if (engine != null) {
							engine.onResultCode(4);
						}
					}

				} catch (final Exception e) {

				} finally {
					if (cursor != null) {
						try {
							cursor.close();
							cursor = null;
						} catch (final Exception e) {

						}
					}
				}
			}

		}

	};

	@Override
	public final void onChange(final boolean selfChange) {
		super.onChange(selfChange);
		if (handler != null) {
			handler.removeCallbacks(scanRunnable);
			handler.postDelayed(scanRunnable, 3000L);
		}

	}

}
