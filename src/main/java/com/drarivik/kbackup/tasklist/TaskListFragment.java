/*
 * Shows the engine's task history as a single-group expandable list. loadItems starts a LoadTask
 * that fills items and a new adapter, DeleteTask removes the selected rows, and addItem puts a new
 * row at the top. Those tasks read and write the package-level fields adapter, items, listView,
 * emptyView, loaded, loading, needsRefresh, selectMode and callback. The loaded flag keeps edit
 * mode, selection, adding and deleting from running before the first load ends. Count changes go
 * to the ListCallback, and selection totals go to the SelectionCountListener.
 */
package com.drarivik.kbackup.tasklist;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BaseDetailAdapter;
import com.drarivik.kbackup.adapter.DetailGroup;
import com.drarivik.kbackup.adapter.SelectionListener2;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TaskListFragment extends Fragment implements View.OnClickListener, SelectionListener2 {
	private Button footerButton;
	PinnedHeaderExpandableListView listView;
	View emptyView;

	private SelectionCountListener selectionListener = null;

	BackupEngineClient engine = null;
	private SimpleDateFormat dateFormat = null;

	BaseDetailAdapter adapter;
	List<CompletedTaskItem> items;

	private int itemCount = 0;
	boolean loaded = false; // 是否已经加载数据
	boolean needsRefresh = true; // 是否需要刷新
	/**
	 * True while a LoadTask runs; loadItems ignores calls until LoadTask.onPostExecute clears it.
	 */
	boolean loading = false;
	boolean selectMode = false;

	public final int getCount() {
		return itemCount;
	}

	public final void setCount(int itemCount) {
		// Negative or zero input stores 0, e.g. setCount(-2) leaves the count at 0.
		if (itemCount > 0) {
			this.itemCount = itemCount;
		} else {
			this.itemCount = 0;
		}
	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_task_list, container, false);
		return layout;
	}

	@Override
	public final void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (PinnedHeaderExpandableListView) getView().findViewById(R.id.list);
		emptyView = getView().findViewById(R.id.empty);
		// Returning true marks each group click as handled, so tapping a header never collapses
		// its group.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			/* (non-Javadoc)
			 * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
			 */
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 屏蔽点击
				return true;
			}
		});

		// The engine must be set before loadItems, because LoadTask reads owner.engine on its
		// background thread.
		engine = BackupEngineClient.getInstance();
		loadItems();
	}

	/**
	 * Returns false before the first load, or with a toast when there are no tasks. Entering edit
	 * mode selects every row. If addItem ran since the last load (needsRefresh), the callback
	 * hears onReload and the list is loaded again.
	 */
	public final boolean setEditMode( boolean edit) {
		if (loaded) {
			if (itemCount == 0) {
				Toast.makeText(getActivity(), getString(R.string.async_no_task_to_process), Toast.LENGTH_SHORT).show();
				return false;
			}
			selectMode = edit;
			if (edit) {
				adapter.selectAll(true);
			}
			adapter.setEditMode(edit);
			if (needsRefresh) {
				if (callback != null) {
					callback.onReload();
				}
				loadItems();
			}
			return true;
		}
		return false;
	}

	public final void selectAll() {
		if (loaded) {
			adapter.selectAll(true);
			adapter.notifyDataSetChanged();
		}
	}

	public final void deselectAll() {
		if (loaded) {
			adapter.selectAll(false);
			adapter.notifyDataSetChanged();
		}
	}

	public final void setSelectionListener( SelectionCountListener listener) {
		selectionListener = listener;
	}

	ListCallback callback;

	public final void setCallback( ListCallback listener) {
		callback = listener;
	}

	private void loadItems() {
		if (!loading) {
			loading = true;
			// On Honeycomb and later, AsyncTask.execute runs tasks one at a time, so the thread
			// pool executor lets the load run beside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadTask(this).execute();
			}
		}
	}

	/**
	 * Maps a history record onto row fields. type comes from getState, createTime from the numeric
	 * path (-1 when the path is null or not a number, e.g. "abc"), timeText from getDoneSize,
	 * totalSize from getTaskId, and direction is 2 when the error code is 2, else 1.
	 */
	CompletedTaskItem toItem( TaskHistoryItem it) {
		CompletedTaskItem item = new CompletedTaskItem();
		item.type = it.getState();
		item.createTime = -1;
		if (it.getPath() != null) {
			try {
				item.createTime = Long.valueOf(it.getPath());
			} catch (NumberFormatException e) {
				KLog.error(KLogFeature.alone, e.getMessage());
				item.createTime = -1;
			}
		}
		item.size = it.getTotalSize();
		item.count = it.getFileCount();
		item.timeText = formatDate(it.getDoneSize());
		
		item.totalSize = it.getTaskId();
		// The type-name title here is kept unless LoadTask finds a matching picture, music or
		// video for the row.
		item.title = KBackupApplication.mContext.getString(BackupTypes.typeNameResources.get(item.type));
		if (it.getErrorCode() == 2) {
			item.direction = 2;
		} else {
			item.direction = 1;
		}
		return item;
	}

	private String formatDate( long milis) {
		// The formatter is built once and reused, falling back to Locale.US if building it with
		// the account locale throws.
		if (dateFormat == null) {
			try {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", AccountUtils.getLocale());
			} catch (Exception e) {
				KLog.error(KLogFeature.alone, e.getMessage());
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			}
		}
		return dateFormat.format(new Date(milis));
	}

	@Override
	public final void onClick( View v) {
		switch (v.getId()) {
		case R.id.list_footer_button:
			KLog.debug(KLogFeature.alone, "list_footer_button");
			// A TRUE tag appends up to 50 more rows. Loaded 50 of 120 gives length 100 and adds
			// rows 50 to 99; loaded 100 of 120 gives 150 > 120, so length becomes 120 and rows 100
			// to 119 are added.
			if (v.getTag() == Boolean.TRUE) {
				ArrayList<CompletedTaskItem> childs = (ArrayList<CompletedTaskItem>) adapter.getChildren().get(0);
				int loaded = childs.size();
				int total = items.size();
				if (total - loaded > 0) {
					int length = 50;
					if (loaded + length > total) {
						length = total;
					} else {
						length += loaded;
					}
					for (int i = loaded; i < length; i++) {
						childs.add(items.get(i));
					}
				}
			} else {
				// Any other tag resets the shown rows to the first 50 at most, e.g. 30 items show
				// all 30.
				int length = 50 > items.size() ? items.size() : 50;
				ArrayList<CompletedTaskItem> childs = (ArrayList<CompletedTaskItem>) adapter.getChildren().get(0);
				childs.clear();
				for (int i = 0; i < length; i++) {
					childs.add(items.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void onSelectionChanged( List<String> selectedIds, boolean selected) {
		if (selectionListener != null) {
			// calculates selected items count
			SparseArray<? extends DetailGroup> groups = adapter.getGroups();
			if (groups != null) {
				int selectedCount = 0;
				int totalCount = 0;
				// Sums selectedCount and total over every group before reporting, so the listener
				// gets list-wide counts.
				for (int i = 0; i < groups.size(); i++) {
					selectedCount += groups.get(i).selectedCount;
					totalCount += groups.get(i).total;
				}
				KLog.debug(KLogFeature.toulan, "[onItemSelectChanged] selectCount " + selectedCount + " totalCount " + totalCount);
				selectionListener.onCountChanged(selectedCount, totalCount);
			}
		}
	}

	/**
	 * Adds an item to the completed task list.
	 */
	public final void addItem( MediaItem orgItem) {
		// Does nothing before the first load. Fields map across as count from orgItem.type, type
		// from groupId and createTime from itemId, and direction is 1 for hidden items, else 2.
		// needsRefresh makes the next setEditMode reload the list.
		if (loaded) {
			setCount(itemCount + 1);
			CompletedTaskItem item = new CompletedTaskItem();
			item.path = orgItem.path;
			item.title = orgItem.title;
			item.count = orgItem.type;
			item.size = orgItem.size;
			item.icon = orgItem.thumbnail;
			item.type = orgItem.groupId;
			item.createTime = orgItem.itemId;
			item.picture = orgItem.picture;
			item.music = orgItem.music;
			item.timeText = formatDate(System.currentTimeMillis());
			if (orgItem.hidden) {
				item.direction = 1;
			} else {
				item.direction = 2;
			}
			needsRefresh = true;
			ArrayList<CompletedTaskItem> childs = (ArrayList<CompletedTaskItem>) adapter.getChildren().get(0);
			items.add(item);
			// The row is added to the end of items, but it is shown at the top only when there is
			// no footer or the footer's tag is FALSE; with no footer the check never reads
			// footerButton.
			if (listView.getFooterViewsCount() == 0 || footerButton.getTag() == Boolean.FALSE) {
				childs.add(0, item);
			}
			if (callback != null) {
				callback.onCountUpdate(itemCount);
			}
			// Shows the list again if a load or delete had hidden it behind the empty view.
			if (listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public final void deleteSelected() {
		if (loaded) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Code 1 is the only operation DeleteTask acts on.
				new DeleteTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
			} else {
				new DeleteTask(this).execute(1);
			}
		}
	}
}
