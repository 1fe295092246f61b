package com.drarivik.kbackup.net;

import android.util.Log;

import com.drarivik.kbackup.net.request.StatusListener;
import com.drarivik.kbackup.net.transfer2.TransferListener;

/**
 * Relays transfer events for one file to a StatusListener. url holds the file hash that is passed
 * back to the listener, not an address.
 */
final class TaskCallback implements TransferListener {
	final NetTaskManager owner;

	/** Listener that receives the status and progress of this task. */
	private StatusListener listener = null;
	
	/** Keep track of state */
	private int state = 0;

	/** Save path */
	private String savePath = null;
	
	/** File md5 */
	private String url = null;

	public TaskCallback(NetTaskManager owner, String md5, StatusListener l, String path) {
		this.owner = owner;
		this.listener = null;
		this.state = 0;
		this.savePath = null;
		
		this.url = md5;
		this.listener = l;
		this.savePath = path;
	}

	/**
	 * OnTaskBegin：call onStatus when this task begin
	 */
	@Override
	public void onTaskStatus(int err) {
		Log.e("OnTaskBegin", "OnTaskBegin");
		this.listener.onStatus(this.url);
	}

	/**
	 * OnTaskEnd：report the result, or start the download again
	 */
	@Override
	public void onBlockStatus(int task, int err) {
		Log.e("OnTaskEnd", "OnTaskEnd");

		// Removing the entry means the next startDownload for this hash builds a new task instead
		// of resuming this one. 8 is final too: the task manager has deleted the task.
		if (err == 8) {
			owner.taskStore.removeTaskEntry(task);
		}
		if (err == 4) {
			// [1]Remove the stored entry of this task.
			owner.taskStore.removeTaskEntry(task);
			// [2]Report with result 0.
			listener.onCount(this.url, 0);
		} else if (this.state == 5) {
			// [1]Start task again.
			owner.startDownload(this.url, this.savePath, this.listener);
		} else {
			// [1]Other conditions: report the result.
			this.listener.onCount(this.url, err);
		}
	}

	@Override
	public void onProgress(int task, long target, long uploaded) {
		Log.e("OnTaskUploadChange",
				"OnTaskUploadChange targetSize: " + target
						+ ", uploadedSize: " + uploaded);
		this.listener.onRangeProgress(this.url, uploaded, target);
	}

	/**
	 * onResult：keep the result as state, unless state is already 5
	 */
	@Override
	public int onResult(int task, int result) {
		// Once 5 is set it stays, so later results cannot cancel a pending restart.
		if (this.state != 5)
			this.state = result;
		return 0;
	}

}
