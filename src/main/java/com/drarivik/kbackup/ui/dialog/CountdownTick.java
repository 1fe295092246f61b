package com.drarivik.kbackup.ui.dialog;

final class CountdownTick implements Runnable {
	final CountdownTask task;
	final int progress;

	CountdownTick(CountdownTask task, int progress) {
		this.task = task;
		this.progress = progress;
	}

	@Override
	public void run() {
		task.dialog.progressBar.setProgress(progress);
		// Uses integer division: progress 0 to 99 shows "10s", 950 shows "1s" and 1000 shows "0s".
		// Only the phone layout has this text view.
		if (task.dialog.processText != null)
			task.dialog.processText.setText(10 - progress / 100 + "s");
		if (task.dialog.callback != null) {
			// Fires only on the last tick, and only if the callback was not cleared.
			if (progress == 1000) {
				task.dialog.callback.onCountdownFinished();
			} else {
				CountdownCallback callback = task.dialog.callback;
				int current = progress;
			}
		}
	}
}
