/*
 * Polls backupEngine's init status every 100 ms on its own thread until the status is neither 0
 * nor -1. It then sends one message code to the activity's handler and ends. A status value not
 * listed ends the thread without sending anything.
 */
package com.drarivik.kbackup.activity;

import android.os.SystemClock;

final class StartStatusPollThread extends Thread {

	@Override
	public void run() {
		while (true) {
			int status = activity.backupEngine.getInitStatus();
			// Keeps polling while the status is 0 or -1.
			if (status != 0 && status != -1) {
				switch (status) {
				case 1:
					// Statuses 1 and 2 also run checkAppUpgrade, here on the polling thread,
					// before the message is sent.
					activity.checkAppUpgrade();
					activity.handler.sendEmptyMessage(7000);
					break;
				case 2:
					activity.checkAppUpgrade();
					activity.handler.sendEmptyMessage(7008);
					break;
				case 3:
					activity.handler.sendEmptyMessage(40002);
					break;
				case 4:
					activity.handler.sendEmptyMessage(7018);
					break;
				case 5:
					activity.handler.sendEmptyMessage(7019);
					break;
				default:
					break;
				}
				return;
			}
			SystemClock.sleep(100);
		}
	}

	private StartStatusPollThread(final StartActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor used by the enclosing activity.
	StartStatusPollThread(final StartActivity activity, final byte unused) {
		this(activity);
	}

	final StartActivity activity;
}
