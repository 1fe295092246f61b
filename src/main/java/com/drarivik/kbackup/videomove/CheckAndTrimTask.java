/*
 * Checks in the background whether the selected videos fit the remaining cloud space, then decides
 * on the UI thread how the owning VideoMovePage starts the move. doInBackground takes ids from the
 * constructor's pendingIds or else from the adapter's selection, and returns -1 when there is
 * nothing to check, 1 when the selection is larger than the reported space, or 0 otherwise.
 * onPostExecute clears owner.trimTask, and for 0 switches on the engine's backup mode to call
 * startMove or startMoveWithLimit, or to show a dialog. onPreExecute shows the owner's loading
 * dialog; the -1, 1, mode 3 and unmatched-mode outcomes dismiss it here.
 */
package com.drarivik.kbackup.videomove;

import android.content.DialogInterface;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.videomove.dialog.CloudSpaceLackDialog;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import java.util.ArrayList;

final class CheckAndTrimTask extends CustomAsyncTask {
	/**
	 * Ids chosen in doInBackground and later passed to the move calls in onPostExecute; stays null
	 * when neither source supplies any, which yields -1.
	 */
	private long[] ids = null;
	/**
	 * Consumed once: doInBackground copies it into ids and clears it, so a later run of the same
	 * object would fall back to the adapter's selection.
	 */
	private long[] pendingIds = null;
	final VideoMovePage owner;
	
	@Override
	protected final Object doInBackground() {
		// With neither an adapter nor a VideoSelection there is no size to check, and -1 makes
		// onPostExecute only dismiss the loading dialog.
		if (null == owner.adapter && null == owner.videoData) {
			return -1;
		}
		
		if (pendingIds != null) {
			ids = pendingIds;
			pendingIds = null;
		} else if (owner.adapter != null && owner.adapter.getDataSource() != null) {
			ids = owner.adapter.getSelectedIds();
		}
		
		if (ids == null) {
			return -1;
		} else {
			return checkSpace(owner);
		}
	}
	
    /**
     * The selected size comes from the adapter when present, else from videoData. queryServerTime
     * fills the list, and the second entry is compared as the available amount. For example, 500
     * MB selected against 300 MB available returns 1. If the list is left empty the result is 0,
     * so the move goes ahead.
     */
    private static int checkSpace(final VideoMovePage owner) {
    	if (null == owner.adapter && null == owner.videoData) {
			return -1;
		}
    	
    	final long selectedSize = owner.adapter != null ? owner.adapter
				.getTotalSize() : owner.videoData.selectedSize;
    	final ArrayList<Long> sizes = new ArrayList<Long>();
		final UserInfo userInfo = UserInfo.getInstance(owner.getContext());
		final String token = userInfo.getToken();
		final String userName = userInfo.getAccountName();
		UserManager.getInstance(owner.getContext()).queryServerTime(sizes, userName, token);
		
		int ret = 0;
		
		if (sizes.size() != 0) {
			long available = sizes.get(1);
			if (selectedSize > available) {
				// over left space
				ret = 1;
			}
		}
		
		return ret;
	}
    
	@Override
	protected final void onPostExecute(final Object result) {
		// The cast holds because doInBackground returns only boxed ints.
		final int selectResult = (Integer) result;
		owner.trimTask = null;

		if (-1 == selectResult) {
			owner.dismissDialog();
		} else if (1 == selectResult) {
			// over size
			owner.dismissDialog();
			final CloudSpaceLackDialog dlg = new CloudSpaceLackDialog(owner.activity);
			dlg.show();
		} else {
			// Mode 0 looks at task state: states 1 and 2 go through startMoveWithLimit, with the
			// dialog flag taken from isTaskRunning, and any other state starts the move directly.
			// Modes 1 and 2 use a fixed flag. Mode 3 shows a single-button dialog that only closes
			// itself. Any other mode only dismisses the loading dialog.
			switch (BackupEngineClient.getInstance().getBackupMode()) {
				case 0: {
					switch(BackupEngineClient.getInstance().getTaskStateA()) {
						case 1:
						case 2: {
							if (BackupEngineClient.getInstance().isTaskRunning()) {								
								owner.startMoveWithLimit(ids, true);
							} else {
								owner.startMoveWithLimit(ids, false);
							}							
							break;
						}
						default:
							owner.startMove(ids);
					}
					break;
				}
				case 1: {
					owner.startMoveWithLimit(ids, true);
					break;
				}
				case 2: {
					owner.startMoveWithLimit(ids, false);
					break;
				}
				case 3: {
					owner.dismissDialog();
					
					new AliDialogBuilder(owner.activity).setTitle(R.string.photostrim_tag_video_conflict_dialog_title).setMessage(
							R.string.photostrim_tag_video_conflict_dialog_btn_third_part).setPositiveButton(
							R.string.photostrim_tag_video_conflict_dialog_btn_third_part,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				}
				default: {
					owner.dismissDialog();
					break;
				}
			}
		}
	}
	
	/**
	 * pendingIds may be null, in which case the adapter's current selection is used.
	 */
	public CheckAndTrimTask(VideoMovePage owner, long[] pendingIds) {
		super();
		this.owner = owner;
		this.pendingIds = pendingIds;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.loadingDialog.show(1, R.string.str_loading);		
	}	
}
