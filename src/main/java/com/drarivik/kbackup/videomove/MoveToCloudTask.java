/*
 * Calls the engine's getTaskStateC off the UI thread and discards its value. Back on the UI thread
 * it clears owner.moveTask and submits the adapter's selected ids through submitDeleteItems with
 * false. When no network is available it calls owner.onMoveFinished at once.
 */
package com.drarivik.kbackup.videomove;

import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;

final class MoveToCloudTask extends CustomAsyncTask {	
	@Override
	protected final Object doInBackground() {
		BackupEngineClient.getInstance().getTaskStateC();		
		return null;
	}
		
	@Override
	protected final void onPostExecute(final Object result) {
		owner.moveTask = null;
		
		if (owner.adapter != null) {
			final long[] selected = owner.adapter.getSelectedIds();
			BackupEngineClient.getInstance().submitDeleteItems(selected, false);
			if (!NetworkUtils.isNetworkAvailable(owner.getContext())) {
				owner.onMoveFinished();
			}
		}		
	}
	
	final VideoMovePage owner;
	
	MoveToCloudTask(VideoMovePage owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.loadingDialog.show(1, R.string.str_loading);		
	}	
}
