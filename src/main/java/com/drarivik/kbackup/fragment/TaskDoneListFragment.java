/*
 * Shows the history of completed backup tasks in a pinned-header expandable list. Once the
 * activity is created, it finds its views, takes the engine singleton and starts an
 * InitialLoadTask. The static helpers ending in "For" let that task and PageLoadTask reach the
 * private buildItem, fillMusicInfo and fillVideoInfo methods. taskItems holds every task, while
 * the adapter's single child list at key 0 holds only the rows on screen, which the footer button
 * grows or resets in steps of 50. Most public operations do nothing until dataLoaded is set.
 */
package com.drarivik.kbackup.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drarivik.base.utils.LocaleUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DetailChildItem;
import com.drarivik.kbackup.adapter.DetailEmptyGroupAdapter;
import com.drarivik.kbackup.adapter.DetailItem;
import com.drarivik.kbackup.adapter.DetailSelectionCallback;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 显示任务已完成列表的Fragment
 */

public class TaskDoneListFragment extends Fragment implements View.OnClickListener, DetailSelectionCallback {

	private SelectionListener selectionListener = null;

	KEngineWrapper engine = null;

	PinnedHeaderExpandableListView listView;

	DetailEmptyGroupAdapter adapter;

	View emptyView;

	private Button footerButton;

    private SimpleDateFormat dateFormat = null;

	/**
	 * Never negative: setTaskCount maps any value below 1 to 0.
	 */
	private int taskCount = 0;

	// 任务数量
	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int n) {
		if (n > 0) {
			taskCount = n;
		} else {
			taskCount = 0;
		}
	}

	public void incrementTaskCount() {
		setTaskCount(getTaskCount() + 1);
	}

	boolean dataLoaded = false;

	boolean needRefresh = true;

	/**
	 * Guards startLoading so that no second InitialLoadTask is started while this flag stays true.
	 */
	boolean loading = false;

	/**
	 * The complete task list from which the visible rows are copied page by page.
	 */
	List<TaskItem> taskItems;

	boolean selectMode = false;

	TaskCountListener taskCountListener;

	/**
	 * 构造函数
	 */
	public TaskDoneListFragment() {

	}

	// 供加载任务访问私有方法的静态入口
	static TaskItem buildItemFor(TaskDoneListFragment fragment, TaskHistoryItem item) {
		return fragment.buildItem(item);
	}

	static void fillMusicInfoFor(TaskDoneListFragment fragment, List list) {
		fragment.fillMusicInfo(list);
	}

	static void fillVideoInfoFor(TaskDoneListFragment fragment, List list) {
		fragment.fillVideoInfo(list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup root, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_task_list, root, false);
		return parent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initEngine();
	}

	private void initViews() {
		listView = ((PinnedHeaderExpandableListView) getView().findViewById(R.id.list));
		emptyView = getView().findViewById(R.id.empty);

		// 展开项目不可收缩
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming every group click stops ExpandableListView from toggling the single
				// group.
				return true;
			}
		});
	}

	private void initEngine() {
		engine = KEngineWrapper.getInstance();
		startLoading();
	}

	/**
	 * Returns false without touching selection when data is not loaded yet, or when there are no
	 * tasks (in which case it shows a toast). Otherwise it records the mode, checks all groups
	 * when entering selection, updates select-all, and, if needRefresh is set, tells the listener
	 * and starts a reload.
	 */
	public boolean startBatchAction(boolean selected) {
		boolean ret = false;

		if (dataLoaded) {
			if (getTaskCount() == 0) {
				Toast.makeText(getActivity(), getString(R.string.async_no_task_to_process), Toast.LENGTH_SHORT)
						.show();
				return ret;
			}

			ret = true;

			selectMode = selected;

			if (selected) {
				adapter.setGroupsChecked(true);
			}

			adapter.setSelectAll(selected);

			if (needRefresh) {
				if (taskCountListener != null) {
					taskCountListener.onReload();
				}
				startLoading();
			}
		}

		return ret;
	}

	public void selectAll() {
		if (dataLoaded) {
			adapter.setGroupsChecked(true);
			adapter.notifyDataSetChanged();
		}
	}

	public void deselectAll() {
		if (dataLoaded) {
			adapter.setGroupsChecked(false);
			adapter.notifyDataSetChanged();
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	private void startLoading() {
		if (!loading) {
			loading = true;
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared serial
			// queue, so the thread pool executor is requested to let loading run alongside other
			// tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new InitialLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new InitialLoadTask(this).execute(new Void[0]);
			}
		}
	}

	private void fillVideoInfo(List<TaskItem> items) {
		Map<Long, Video> videoMap;
		// Looks up all ids in one getVideoByIds call, then copies the video, name, icon and size
		// only into items found in the result; items with no match keep their fields. The title
		// falls back to the file name when the display name is empty.
		if (!CollectionUtils.isEmpty(items)) {
			List<Long> ids = new ArrayList<>();
			for (TaskItem item : items) {
				ids.add(Long.valueOf(item.itemId));
			}
			videoMap = engine.getVideoByIds(ids);
			for (TaskItem item : items) {
				Video video;
				if (videoMap.containsKey(item.itemId)) {
					video = videoMap.get(item.itemId);

					item.video = video;

					item.title = video.getDisplayName();
					if (TextUtils.isEmpty(item.title)) {
						item.title = video.getFileName();
					}

					item.icon = KBackupApplication.mContext.getResources().getDrawable(
							TaskListFragment.iconMap.get(item.type));

					item.size = video.getSize();
				}
			}
		}
	}

	private void fillMusicInfo(List<TaskItem> items) {
		Map<Long, Music> musicMap;
		// Does the same batched lookup as fillVideoInfo but for music, falling back to the music
		// title. The size stays as it came from the history record.
		if (!CollectionUtils.isEmpty(items)) {
			List<Long> ids = new ArrayList<>();
			for (TaskItem item : items) {
				ids.add(Long.valueOf(item.itemId));
			}
			musicMap = engine.getMusicByIds(ids);
			for (TaskItem item : items) {
				Music music;
				if (musicMap.containsKey(item.itemId)) {
					music = musicMap.get(item.itemId);

					item.music = music;

					item.title = music.getDisplayName();
					if (TextUtils.isEmpty(item.title)) {
						item.title = music.getTitle();
					}

					item.icon = KBackupApplication.mContext.getResources().getDrawable(
							TaskListFragment.iconMap.get(item.type));
				}
			}
		}
	}

	private TaskItem buildItem(TaskHistoryItem historyItem) {
		TaskItem item = new TaskItem();

		item.type = historyItem.getType();

		// A missing or non-numeric task id gives -1. For example, "123" becomes 123, while "abc"
		// logs the error and stays -1.
		item.itemId = -1L;
		if (historyItem.getTaskId() != null) {
			try {
				item.itemId = Long.valueOf(historyItem.getTaskId()).longValue();
			} catch (NumberFormatException e) {
				KLog.error(KLog$KLogFeature.alone, e.getMessage());

				item.itemId = -1L;
			}
		}

		item.size = historyItem.getSize();
		item.count = historyItem.getCount();

		item.dateText = formatDate(historyItem.getTime());

		item.extra = historyItem.getExtra();

		// The title starts as the category name; fillMusicInfo and fillVideoInfo may later replace
		// it with the file's own name.
		int titleId = CategoryIds.categoryTitles.get(item.type);
		item.title = KBackupApplication.mContext.getString(titleId);

		// History status 2 maps to direction 2, which the adapter draws as a download; every other
		// status counts as upload.
		if (historyItem.getStatus() == 2) {
			item.direction = 2;
		} else {
			item.direction = 1;
		}

		return item;
	}

	final void onFooterSelected() {
	}

	private String formatDate(long timestamp) {
		// The formatter is built once and reused. If building it with the app locale throws,
		// Locale.US is used instead, so dates still render as yyyy-MM-dd.
		if (dateFormat == null) {
			try {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getLocale());
			} catch (Exception e) {
				KLog.error(KLog$KLogFeature.alone, e.getMessage());
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			}
		}

		return dateFormat.format(new Date(timestamp));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer_button:
			KLog.debug(KLog$KLogFeature.alone, "list_footer_button");
			// Only the exact Boolean.TRUE tag loads another page; any other tag resets the list to
			// the first page.
			boolean isLoadMore = v.getTag() == Boolean.TRUE;
			if (isLoadMore) {
				loadMoreItems(1);
			} else {
				reloadItems();
			}
			adapter.notifyDataSetChanged();

			onFooterSelected();
			break;
		}
	}

	private void loadMoreItems(int count) {
		ArrayList child = (ArrayList) adapter.getChildren().get(0);
		int len = (int) child.size();
		int total = (int) taskItems.size();

		// Adds up to 50 items per count after those already shown. For example, with 120 tasks and
		// 50 shown, one call appends items 50 to 99, the next appends 100 to 119, and a third does
		// nothing.
		if (total - len > 0) {
			int start = len;
			int end = start + 50 * count;
			if (end > total) {
				end = total;
			}

			for (int i = start; i < end; i++) {
				child.add(taskItems.get(i));
			}
		}
	}

	private void reloadItems() {
		ArrayList child = (ArrayList) adapter.getChildren().get(0);

		int total = (int) taskItems.size();
		// Clears the visible rows and refills them with the first min(50, total) tasks; for
		// example, 30 tasks give 30 rows and 120 give 50.
		int size = 50 > total ? total : 50;

		child.clear();

		for (int i = 0; i < size; i++) {
			child.add(taskItems.get(i));
		}
	}

	@Override
	public void onCountChanged(int selectedCount, int totalCount) {
	}

	@Override
	public void onItemSelectChanged(List<String> selected, boolean isSelectAll) {
		// The selected list is ignored. The counts are summed over all groups from their own
		// selectedCount and totalCount, with the long selected count narrowed to int.
		int count = 0;
		if (selectionListener != null) {
			SparseArray groups = adapter.getGroups();
			if (groups != null) {
				int total = 0;
				for (int i = 0; i < groups.size(); i++) {
					count = (int) (count + ((DetailChildItem) groups.get(i)).selectedCount);
					total += ((DetailChildItem) groups.get(i)).totalCount;
				}

				KLog.debug(KLog$KLogFeature.toulan, "[onItemSelectChanged] selectCount " + count + " totalCount " + total);

				selectionListener.onSelectionChanged(count, total);
			}
		}
	}

	@Override
	public void onDetailItemChanged(DetailItem item) {
	}

	public void onTaskAdded(TaskAddedEvent event) {
		if (!dataLoaded) {
			return;
		}

		// Raises taskCount before the listener below is told, so it receives the new count.
		incrementTaskCount();

		TaskItem item = new TaskItem();
		item.key = event.key;
		item.title = event.title;
		item.size = event.size;
		item.count = event.count;
		item.icon = event.icon;
		item.type = event.type;
		item.itemId = event.itemId;
		item.picture = event.picture;
		item.music = event.music;

		// Added items are dated with the current time, in the same format as history items.
		item.dateText = formatDate(System.currentTimeMillis());

		// A download gives direction 2, matching buildItem for history status 2.
		if (event.download) {
			item.direction = 2;
		} else {
			item.direction = 1;
		}

		// Marks the loaded data stale so that the next startBatchAction starts a fresh load.
		needRefresh = true;

		ArrayList child = (ArrayList) adapter.getChildren().get(0);
		// The task is always appended to taskItems. It goes to the top of the visible rows only
		// when there is no footer or the footer tag is Boolean.FALSE; otherwise it becomes visible
		// through a later footer load or reload.
		taskItems.add(item);
		if (listView.getFooterViewsCount() == 0 || footerButton.getTag() == Boolean.FALSE) {
			child.add(0, item);
		}

		if (taskCountListener != null) {
			taskCountListener.onTaskCountChanged(getTaskCount());
		}

		// 0 is View.VISIBLE. If the list is hidden, the added task shows it and hides the empty
		// view.
		if (listView.getVisibility() != 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	public void setTaskCountListener(TaskCountListener listener) {
		taskCountListener = listener;
	}

	public void loadHistory() {
		if (!dataLoaded) {
			return;
		}
		// Runs a PageLoadTask with argument 1, only once dataLoaded is set, using the same
		// executor choice as startLoading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new PageLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[] { 1 });
		} else {
			new PageLoadTask(this).execute(new Integer[] { Integer.valueOf(1) });
		}
	}
}
