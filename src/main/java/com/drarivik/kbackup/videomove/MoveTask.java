package com.drarivik.kbackup.videomove;

import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;

/**
 * After a background state query, moves the ids the selection page's adapter has selected at
 * finish time to the cloud. Without a network the move is reported finished at once.
 */
final class MoveTask extends CustomAsyncTask {
	final VideoMoveSelectPage owner;

	MoveTask(VideoMoveSelectPage owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.progressDialog.show(1, R.string.str_loading);
	}

	@Override
	protected final Object doInBackground() {
		BackupEngineClient.getInstance().getTaskStateC();
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		owner.moveTask = null;

		if (owner.adapter != null) {
			BackupEngineClient.getInstance().submitDeleteItems(owner.adapter.getSelectedIds(), false);
			if (!NetworkUtils.isNetworkAvailable(owner.appContext())) {
				owner.onTrimDone();
			}
		}
	}
}
