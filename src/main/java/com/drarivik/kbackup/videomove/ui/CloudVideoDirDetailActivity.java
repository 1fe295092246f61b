/*
 * Lists cloud videos, merged from all groups and regrouped by day with the newest first, in an
 * always-expanded list, with select, delete and restore actions from the base detail activity.
 * restoreMode picks the engine loader and keeps the list editable. onResume and resetSelection
 * rebuild the list and finish the screen when no groups exist. onPause reports stats through
 * CloudVideoInfo, and totalSize holds the backed-up plus restorable count so onDeleteFinished can
 * report how many items were removed.
 */
package com.drarivik.kbackup.videomove.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.BmKInfoc.CloudVideoInfo;
import com.drarivik.kbackup.BmKInfoc.CloudVideoStat;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BaseCloudDetailActivity;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.engine.VideoGrouper;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.ui.widget.VideoSaveSpaceInfoLayout;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.VideoMoveActivity;
import com.drarivik.kbackup.videomove.adapter.DatedVideoGroup;
import com.drarivik.kbackup.videomove.adapter.SelectionListener;
import com.drarivik.kbackup.videomove.adapter.VideoDateGroup;
import com.drarivik.kbackup.videomove.adapter.VideoDetailAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudVideoDirDetailActivity extends BaseCloudDetailActivity
		implements View.OnClickListener, SelectionListener {

	// 操作列表
	private PinnedHeaderExpandableListView listView;
	/**
	 * Recreated on each refreshList call and null before the first one, which is why the handlers
	 * check it.
	 */
	private VideoDetailAdapter adapter;
	/**
	 * True while picking items to delete outside restore mode.
	 */
	private boolean selectMode = false;
	// 存储额度信息
	private VideoSaveSpaceInfoLayout saveSpaceInfoLayout;
	// 上报数据模型
	private CloudVideoInfo statsReporter = new CloudVideoInfo();

	/**
	 * Set when save more is tapped and cleared in onPause after reporting, so each report covers
	 * only clicks since the last pause.
	 */
	private boolean saveMoreClicked = false;
	/**
	 * Baseline count from the last refresh or delete, used to derive how many items a delete
	 * removed.
	 */
	private int totalSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photostrim_tag_activity_cloud_video_dir_detail);
		saveSpaceInfoLayout = (VideoSaveSpaceInfoLayout) findViewById(R.id.space_info_layout);
		listView = (PinnedHeaderExpandableListView) findViewById(R.id.list_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新列表
		refreshList();
	}

	/**
	 * Rebuilds the adapter from the engine; it runs on every resume, so returning from another
	 * screen reloads the data.
	 */
	private void refreshList() {
		List<VideoGroup> groups;
		if (restoreMode) {
			groups = backupEngine.loadVideoGroupsA();
		} else {
			groups = backupEngine.loadVideoGroupsB();
		}
		if (CollectionUtils.isCollectionEmpty(groups)) {
			finish();
			return;
		}
		List<Video> allVideos = new ArrayList<Video>();
		for (VideoGroup group : groups) {
			// Groups with null or empty video lists are skipped.
			if (!CollectionUtils.isCollectionEmpty(group.getVideos())) {
				allVideos.addAll(group.getVideos());
			}
		}
		Map<Date, List<Video>> allDates = VideoGrouper
				.groupVideosByDay(allVideos);
		// Unlike the no-groups case, this returns without finishing and without touching the list
		// or totalSize.
		boolean finish = (allDates == null || allDates.isEmpty());
		if (finish) {
			return;
		}
		List groupList = new ArrayList();
		Iterator<Date> iterator = allDates.keySet().iterator();
		while (iterator.hasNext()) {
			Date date = iterator.next();
			groupList.add(new DatedVideoGroup(date, allDates.get(date)));
		}
		//按日期排序
		Collections.sort(groupList, new Comparator() {
			
			@Override
			public int compare(Object obj1, Object obj2) {
				int value = 0;
				VideoDateGroup group1 = (VideoDateGroup)obj1;
				VideoDateGroup group2 = (VideoDateGroup)obj2;
				// Sorts in descending order: an earlier date returns 1 so it comes after a later
				// one, putting day 5 before day 3. A null group or date compares as equal.
				if (group1 != null && group2 != null && group1.date != null && group2.date != null) {
					if (group1.date.before(group2.date)) {
						value = 1;
					} else if (group1.date.after(group2.date)) {
						value = -1;
					} else {
						value = 0;
					}
				}
				return value;
				
			}
		});
		// Only the first element of the raw sizes decides this: a positive value shows save more
		// and records it in the stats.
		long size = backupEngine
				.getPictureSizesRaw()[0];
		if (size > 0) {
			saveSpaceInfoLayout.findViewById(R.id.tv_save_more).setVisibility(
					View.VISIBLE);
			statsReporter.setSaveMore(true);
		} else {
			saveSpaceInfoLayout.findViewById(R.id.tv_save_more).setVisibility(
					View.GONE);
			statsReporter.setSaveMore(false);
		}
		listView.setVisibility(View.VISIBLE);
		saveSpaceInfoLayout.findViewById(R.id.tv_save_more)
				.setOnClickListener(this);

		// 刷新列表
		adapter = new VideoDetailAdapter(this, groupList);
		listView.setAdapter(adapter);
		// 展开全部分组
		adapter.expandAllGroups(listView);
		adapter.setListener(this);
		// Returning true consumes group clicks, so groups stay expanded and cannot be collapsed.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 始终展开，不能收起
				return true;
			}
		});

		// Restore mode shows the checkbox with the current counts and keeps items selectable;
		// otherwise every refresh leaves select mode and hides the bottom bar.
		if (restoreMode) {
			updateCheckBox(adapter.getSelectedCount(), adapter.getTotalVideoCount());
			adapter.setEditable(true);
		} else {
			selectMode = false;
			// 更新模型
			adapter.setEditable(selectMode);
			setBottomLayoutVisible(selectMode);
			// 更新界面
			updateSelectView(selectMode);
		}
		totalSize = getTotalSize();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_save_more:
			VideoMoveActivity.startVideoMoveFrom(this,
					3, true);
			saveMoreClicked = true;
			statsReporter.setClick((byte) 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 记录点击信息
		statsReporter.setClick(saveMoreClicked ? (byte) 1 : (byte) 0);
		// Each pause sends one report with the click flag and a freshly queried total.
		statsReporter.setDetailNum(getTotalSize());
		new CloudVideoStat(statsReporter).report();
		saveMoreClicked = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void deleteSelected() {
		super.deleteSelected();
		if (backupEngine != null && adapter != null) {
			backupEngine.getCountByListB(adapter.getSelectedIds());
		}
	}

	@Override
	public final void onSelectionChanged() {
		// 检测选择数量
		if (adapter != null) {
			// Keeps the checkbox, the delete button and the restore button in step with the number
			// of ticked items.
			int selectedSize = adapter.getSelectedCount();
			updateCheckBox(selectedSize, adapter.getTotalVideoCount());
			updateDeleteButton(selectedSize);
			updateRestoreButton(selectedSize);
		}
	}

	/**
	 * A reload (a delete in a screen opened from here, or the engine's refresh) rebuilds the list
	 * outside select mode.
	 */
	@Override
	protected final void resetSelection() {
		super.resetSelection();
		refreshList();
	}

	@Override
	protected final void onTitleClick() {
		super.onTitleClick();
		finish();
	}

	@Override
	protected final void onDeleteClick() {
		super.onDeleteClick();
		// Entering select mode starts with nothing ticked; cancelSelection leaves select mode.
		selectMode = true;
		// 更新界面
		updateSelectView(selectMode);

		// 设置选择的选中为false
		if (adapter != null) {
			adapter.selectAll(false);
			adapter.updateEditable(selectMode);
		}
	}

	@Override
	protected final void onCheckBoxClick() {
		super.onCheckBoxClick();
		// The checkbox state after the base handler decides whether every item is ticked or
		// cleared.
		boolean switch2OC = isCheckBoxChecked();
		// 更新选择图案
		if (adapter != null) {
			adapter.selectAll(switch2OC);
		}
	}

	@Override
	protected final void cancelSelection() {
		super.cancelSelection();
		selectMode = false;
		// 选择选中按钮初始为未选中
		updateSelectView(selectMode);
		// 更新模型
		if (adapter != null) {
			adapter.updateEditable(selectMode);
		}
	}

	@Override
	protected final void onRestoreConfirm() {
		// 传递选择恢复的影像列表，同时关闭本页
		if (adapter != null && restoreMode) {
			// Both name lists must be non-null; they are copied to arrays and sent with 15. The
			// screen finishes either way, also outside restore mode.
			if (adapter.getSelectedNames() != null
					&& adapter.getUnselectedNames() != null) {
				String[] selectedNames = new String[adapter.getSelectedNames()
						.size()];
				String[] unselectedNames = new String[adapter
						.getUnselectedNames().size()];
				adapter.getSelectedNames().toArray(selectedNames);
				adapter.getUnselectedNames().toArray(unselectedNames);
				backupEngine.getCountByPathPairsB(selectedNames,
						unselectedNames, 15);
			}
		}
		finish();
	}

	@Override
	protected final void onDeleteFinished(int result) {
		// 需要考虑cloudlist为空的情况，应该结束本页，以免后续操作引发崩溃
		super.onDeleteFinished(result);
		// Captured before refreshList runs; re-querying afterwards gives the deleted count, so 40
		// before and 33 after reports 7.
		int oldTotalSize = totalSize;
		// 0 means success: show a toast, leave select mode and rebuild. Any other value is shown
		// as a delete error and the list is kept.
		if (result == 0) {
			ToastUtils
					.showShortResource(this, R.string.del_cloud_toast_finish);
			selectMode = false;
			// 更新界面
			setDeleteState(1);
			refreshList();
		} else {
			setDeleteState(1);
			// 其他情况，则显示错误
			showDeleteError(result);
		}
		int newTotalSize = getTotalSize();
		int decreasedSize = oldTotalSize - newTotalSize;
		totalSize = newTotalSize;
		statsReporter.setDeleteNum(decreasedSize);
	}

	/**
	 * 更新选择按钮文字
	 * 
	 * @param selectMode
	 */
	private void updateSelectView(boolean selectMode) {
		// 更新界面
		onEditModeChanged(selectMode);
		// With no adapter, or outside select mode, the right-hand title area is hidden; in select
		// mode it shows the checkbox with the current counts.
		if (adapter == null) {
			// 不可用的话，设置为未选中
			hideTitleRightLayout();
		} else {
			if (!selectMode) {
				// 选中按钮为非选择状态
				hideTitleRightLayout();
			} else {
				updateCheckBox(adapter.getSelectedCount(), adapter.getTotalVideoCount());
			}
		}
		// 更新底部按钮
		setBottomLayoutVisible(selectMode);
	}
	
	/**
	 * Backed-up plus restorable count, both queried with 15; 0 when backupEngine is null.
	 */
	private int getTotalSize() {
		return backupEngine == null ? 0 : backupEngine.getCountById(15) + backupEngine.getStatusE(15);
	}

}
