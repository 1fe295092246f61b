package com.drarivik.kbackup.videomove;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.videomove.dialog.VideoMoveCloudSpaceLackDialog;

/**
 * Checks the cloud space left before the selection page moves its videos. A result of -1 means
 * nothing to check, 1 that the selection exceeds the space left, and 0 hands the ids to the
 * page's move by the engine's mode.
 */
final class ScanTask extends CustomAsyncTask {
	final VideoMoveSelectPage owner;
	final long[] ids;

	ScanTask(VideoMoveSelectPage owner, long[] ids) {
		super();
		this.owner = owner;
		this.ids = ids;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.progressDialog.show(1, R.string.str_loading);
	}

	@Override
	protected final Object doInBackground() {
		if (ids == null) {
			return -1;
		}
		return owner.checkSpace();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final int checkResult = (Integer) result;
		owner.scanTask = null;

		if (-1 == checkResult) {
			owner.dismissDialog();
		} else if (1 == checkResult) {
			owner.dismissDialog();
			new VideoMoveCloudSpaceLackDialog(owner.activity).show();
		} else {
			owner.dispatchMove(ids);
		}
	}
}
