/*
 * Base for the pages of a VideoMoveActivity. startPage and stopPage use the running flag so
 * onPageStart and onPageStop fire only when the state changes, never twice in a row; the other
 * hooks do nothing unless overridden, and notifyCallback passes events to the selection listener.
 */
package com.drarivik.kbackup.videomove;

import android.content.Intent;
import android.os.Message;
import android.view.View;

public abstract class BaseVideoMovePage implements View.OnClickListener {

	protected VideoMoveActivity activity;
	protected ItemSelectionListener callback;
	protected int pageId;
	protected long lastUpdateTime = 0l;
	private boolean running;
	protected int state = 0;
	protected boolean autoPlay;
	
	public BaseVideoMovePage(VideoMoveActivity activity, ItemSelectionListener callback, int pageId, boolean autoPlay) {
		this.activity = activity;
		this.callback = callback;
		this.pageId = pageId;
		this.autoPlay = autoPlay;
	}

	protected void startPage() {
		if (!isRunning()) {
			// The flag is set before the hook runs, so isRunning reads true inside onPageStart;
			// stopPage likewise clears it before onPageStop.
			running = true;
			onPageStart();
		}
	}

	protected void stopPage() {
		if (isRunning()) {
			running = false;
			onPageStop();
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	protected abstract void onPageStart();

	protected abstract void onPageStop();

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onResume2() {
	}

	protected void onPause() {
	}

	protected void onDestroy2() {
	}

	protected abstract void onDataLoad();

	public void handleMessage(Message m) {
	}

	public void onRefresh() {
	}

	public abstract void onFinish();

	public abstract void onCountChanged(int accountCount);

	public void notifyCallback(int event) {
		// With no listener given, events are dropped without effect.
		if (callback != null) {
			callback.onItemSelected(event);
		}
	}
}
