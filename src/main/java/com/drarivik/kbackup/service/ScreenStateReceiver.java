package com.drarivik.kbackup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.monitor.AppMonitor;

/**
 * Screen on/off for the core service: the foreground app monitor (the video move tip's camera
 * watch) polls only while the screen is on.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

	private final KBackupCoreService service;

	public ScreenStateReceiver(KBackupCoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (service != null && service.appMonitor != null) {
				service.appMonitor.startThread();
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			AppMonitor.stopThread();
		}
	}
}
