/*
 * Removes the selected rows of the completed-task list. On a background thread it collects the
 * selected rows of group 0 of the fragment's adapter and passes their ids to the engine. On the UI
 * thread it then updates the adapter, the count, the empty view and the callback, but only if the
 * engine returned true. Operation code 1, which TaskListFragment.deleteSelected passes, is the
 * only code either method handles.
 */
package com.drarivik.kbackup.tasklist;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DetailItem;

import java.util.ArrayList;
import java.util.List;

final class DeleteTask extends AsyncTask<Integer, Void, Void> {
	
	/**
	 * Read from the first execute argument in doInBackground; onPostExecute switches on the same
	 * value, so any code other than 1 does nothing.
	 */
	private int operation;
	final TaskListFragment owner;
	/**
	 * Stays false unless addTasks returns true, and false makes onPostExecute show the delete
	 * error toast.
	 */
	private boolean succeeded;
	/**
	 * Selected rows gathered in the background for removal afterwards; still null if the adapter
	 * had no groups.
	 */
	private ArrayList<CompletedTaskItem> deletedItems;

	DeleteTask( TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final Void doInBackground( Integer... params) {
		operation = params[0];
		switch (operation) {
		case 1:
			SparseArray<? extends List<? extends DetailItem>> groups = owner.adapter.getChildren();
			// With no groups the task returns before calling the engine, so succeeded stays false
			// and the error toast is shown.
			if (groups.size() == 0) {
				return null;
			}
			// Only group 0 is read, and its children are cast to CompletedTaskItem rows as
			// LoadTask builds them.
			ArrayList<CompletedTaskItem> items = (ArrayList<CompletedTaskItem>) groups.get(0);
			ArrayList<Long> ids = new ArrayList<Long>();
			deletedItems = new ArrayList<CompletedTaskItem>();
			KLog.debug(KLogFeature.toulan, "[EngineOperationTask] mSelectedItems.size " + items.size());
			for (CompletedTaskItem item : items) {
				if (item.selected) {
					KLog.debug(KLogFeature.toulan, "[EngineOperationTask]  " + item.totalSize);
					// totalSize carries the task id here, because toItem copies getTaskId into it.
					ids.add(item.totalSize);
					deletedItems.add(item);
				}
			}

			succeeded = owner.engine.addTasks(ids);
			break;
		}
		return null;
	}

	@Override
	protected final void onPostExecute( Void result) {
		super.onPostExecute(result);
		switch (operation) {
		case 1:
			if (!succeeded) {
				Toast.makeText(owner.getActivity(), KBackupApplication.mContext.getString(R.string.delete_err_alert_title), Toast.LENGTH_SHORT).show();
			} else {
				if (deletedItems != null) {
					// setCount clamps at zero, e.g. a count of 3 with 5 rows deleted stores 0.
					owner.setCount(owner.getCount() - deletedItems.size());
				}
				owner.adapter.removeItems(deletedItems);
				deletedItems = null;
				owner.adapter.notifyDataSetChanged();

				// Once group 0 has no rows left, the list is hidden and the empty view is shown in
				// its place.
				if (owner.adapter.getChildrenCount(0) == 0) {
					owner.listView.setVisibility(View.GONE);
					owner.emptyView.setVisibility(View.VISIBLE);
				}
				if (owner.callback != null) {
					owner.callback.onCountUpdate(owner.getCount());
				}
			}
			break;
		}
	}
}
