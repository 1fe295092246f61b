/*
 * Drives the video selection page of the video move flow. It inflates its view stub once, then
 * shows a scanning, empty or list state depending on engine availability and on the size pair from
 * BackupEngineClient. The video groups are wrapped in a VideoGroupAdapter whose check changes
 * update the trim button and select-all tag. Trimming runs a ScanTask, and dispatchMove then picks
 * an immediate move, a conflict dialog or a MoveTask from the engine's mode and task state. Engine
 * messages finish the move or refresh the list, and SavespaceSelectStats and
 * SavespaceTimelineStats collect the figures reported on load, refresh and completion.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.SavespaceSelectStats;
import com.drarivik.kbackup.BmKInfoc.SavespaceTimelineStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.util.SizeResolver;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.adapter.CheckStateManager;
import com.drarivik.kbackup.videomove.adapter.VideoGroupAdapter;
import com.drarivik.kbackup.videomove.adapter.VideoGroupCallback;
import com.drarivik.kbackup.videomove.dialog.VideoMoveConflictDialog;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoMoveSelectPage extends BaseVideoMovePage {
	private ViewStub viewStub;
	private View rootLayout;
	private View selectLayout;
	private View emptyLayout;
	private ExpandableListView listView;
	private Button trimButton;
	private View loadingView;
	private TextView totalSizeText;
	private TextView sizeUnitText;
	/**
	 * Yields null when the page has no activity, so helpers that take this context get null rather
	 * than failing here.
	 */
	final Context appContext() {
		return activity == null ? null : activity.getApplicationContext();
	}
	/**
	 * First value of getPictureSizesRaw; reported as the video number and compared with the
	 * selected count to decide the all-check flag.
	 */
	private long localBytes = 0L;
	private View selectAllView;
	private ImageView selectTagImage;
	VideoGroupAdapter adapter;
	/**
	 * Must run after the view stub is inflated, since every lookup targets inflated views. The
	 * loading view, list and trim button are searched inside selectLayout and the rest from the
	 * whole activity.
	 */
	private void initViews() {
		if (activity != null) {

			rootLayout = activity.findViewById(R.id.photo_trim_root_layout);

			emptyLayout = activity.findViewById(R.id.layout_empty);

			selectLayout = activity.findViewById(R.id.layout_select);

			loadingView = selectLayout.findViewById(R.id.photo_trim_scanning_loading);

			totalSizeText = (TextView) activity.findViewById(R.id.total_size);
			sizeUnitText = (TextView) activity.findViewById(R.id.size_unit);
			selectAllView = activity.findViewById(R.id.photo_trim_select_all);
			selectTagImage = (ImageView) activity.findViewById(R.id.photo_trim_select_tag);

			listView = (ExpandableListView) selectLayout.findViewById(R.id.list_photo_trim);
			trimButton = (Button) selectLayout.findViewById(R.id.photo_trim_button_trim);

			setScrollListener(listView);
			SizeResolver.resolve(listView);
		}
	}
	private void setScrollListener(ExpandableListView listView) {
		// Records a slide in the select stats each time scrolling comes to rest, not on every
		// scroll step.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					SavespaceSelectStats.getInstance().markSlide();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}});
	}
	public VideoMoveSelectPage(VideoMoveActivity activity,
			ItemSelectionListener callback, int pageIndex, boolean isFirstPage) {
		super(activity, callback, pageIndex, isFirstPage);
		progressDialog = new LoadingDialog(activity);
	}
	@Override
	protected void onPageStart() {
		// Records the enter time that reportStats later turns into the stay time. The stub is
		// inflated and views bound only on the first start, since viewStub stays non-null
		// afterwards.
		activity.getMenuButton().setVisibility(View.GONE);
		KLog.debug(KLog.KLogFeature.alone, "Select Page onPageEnter()");
		pageEnterTime = System.currentTimeMillis();
		activity.markBackFlag();
		if (viewStub == null) {
			viewStub = (ViewStub) activity
					.findViewById(R.id.viewstub_video_move_select);
			viewStub.inflate();
			initViews();
		}
		if (rootLayout != null) {
			rootLayout.setVisibility(View.VISIBLE);
		}
		// Each start drops the old adapter and reloads or shows scanning, so selections do not
		// survive leaving and re-entering the page.
		refreshState();
	}
	@Override
	protected void onPageStop() {
		KLog.debug(KLog.KLogFeature.alone, "Select Page onPageLeave()");
		if (rootLayout != null) {
			rootLayout.setVisibility(View.GONE);

		}
	}
	@Override
	protected void onDataLoad() {
		// Stats from data loads and refreshes are sent with user choice 2; a finished move sends
		// choice 1.
		if(isRunning()) {
			SavespaceSelectStats.getInstance().setUserchoice(2);
			reportStats();
		}
	}
	@Override
	@Deprecated
	public void onCountChanged(int count) {
		if (!isRunning()) {
		}
	}
	@Override
	public void onRefresh() {
		if(isRunning()){
			SavespaceSelectStats.getInstance().setUserchoice(2);
			reportStats();
		}
	}
	private void reportStats() {
		BackupPrefs controller = BackupPrefs.getInstance(appContext());
		SavespaceSelectStats reporter = SavespaceSelectStats.getInstance();
		// Assembles one select report from prefs, size figures and the current selection, then
		// sends it. Without an adapter, the checkbox, save-size, all-check and per-group cancel
		// fields are not set by this call.
		if (controller.isFirstEnterVideoSelect()) {
			// The first-enter flag is consumed here: only the first report records isNew 1, and
			// later reports record 0.
			controller.clearFirstEnterVideoSelect();
			reporter.setIsNew(1);
		} else {
			reporter.setIsNew(0);
		}
		if (controller.isFirstMoveVideo()) {
			reporter.setIsMoved(0);
		} else {
			reporter.setIsMoved(1);
		}
		long lastTime = controller.getFirstUseMoveVideoTime();
		// A recorded first-use time always forces isMoved to 1, overriding the first-move result
		// set just above, so this block must stay after it.
		if (lastTime > 0L) {
			reporter.setFirsttime(msToSeconds(System.currentTimeMillis()
					- lastTime));
			reporter.setIsMoved(1);
		}
		reporter.setVideoSize(bytesToKb(cloudBytes));
		reporter.setVideoNum((int) localBytes);
		reporter.setSource1(pageId);
		if (adapter != null) {
			int selectedCount = adapter.getSelectedCount();
			reporter.setCheckboxNum(selectedCount);
			reporter.setSaveSize(bytesToKb(adapter.getTotalSize()));
			// All-check is 1 only when the selected count equals localBytes exactly, e.g. 12
			// selected of 12 gives 1 and 11 gives 0.
			boolean allSelected = selectedCount == localBytes;
			reporter.setIsAllcheck(allSelected ? 1 : 0);
			SparseArray<VideoCheckManager> selectionMap = adapter.getCheckedItems();
			// Groups 0 to 3 are reported separately; a group missing from the map leaves its
			// cancel field untouched.
			reportGroupCount(reporter, selectionMap, 0);
			reportGroupCount(reporter, selectionMap, 1);
			reportGroupCount(reporter, selectionMap, 2);
			reportGroupCount(reporter, selectionMap, 3);
		}
		reporter.setStayTime(msToSeconds(System.currentTimeMillis()
				- pageEnterTime));
		reporter.report();
	}
	private void reportGroupCount(SavespaceSelectStats reporter,
			SparseArray<VideoCheckManager> selectionMap, int groupIndex) {
		VideoCheckManager stat = selectionMap.get(groupIndex);
		if (stat != null) {
			// Counts unchecked videos in the group, e.g. 10 videos with 7 selected gives 3, stored
			// in the cancel field for that group index.
			int unselectedCount = (int) (stat.getCount() - stat
					.getSelectedCount());
			switch (groupIndex) {
			case 0:
				reporter.setCancelNum1(unselectedCount);
				break;
			case 1:
				reporter.setCancelNum3(unselectedCount);
				break;
			case 2:
				reporter.setCancelNum6(unselectedCount);
				break;
			case 3:
				reporter.setCancelNum12(unselectedCount);
			}
		}
	}
	private int bytesToKb(long bytes) {
		// Rounds down to kilobytes but never reports a positive size as 0: 0 gives 0, 500 gives 1,
		// 2048 gives 2.
		return bytes <= 0L ? 0 : (bytes < 1024L ? 1 : (int) (bytes / 1024L));
	}
	/**
	 * Like bytesToKb, truncates but lifts any positive duration under a second to 1: 400 ms gives
	 * 1, 2500 ms gives 2, negative gives 0.
	 */
	private int msToSeconds(long millis) {
		int seconds;
		if (millis <= 0L) {
			seconds = 0;
		} else {
			seconds = (int) (millis / 1000L);
			if (seconds == 0) {
				seconds = 1;
			}
		}
		return seconds;
	}
	/**
	 * Both selection helpers report 0 while no adapter is bound, such as during scanning or after
	 * onFinish.
	 */
	private long selectedSize() {
		return adapter == null ? 0L : adapter.getTotalSize();
	}
	private int selectedCount() {
		return adapter == null ? 0 : adapter.getSelectedCount();
	}
	private void updateSizeText() {
		// Shows cloudBytes split into number and unit parts, index 0 and 1 of the formatter
		// result.
		String[] sizeParts = FileSizeFormatter.formatSizeParts(cloudBytes);
		totalSizeText.setText(sizeParts[0]);
		sizeUnitText.setText(sizeParts[1]);
	}
	private void showEmptyState() {
		selectLayout.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.VISIBLE);
	}
	private void showScanningState() {
		emptyLayout.setVisibility(View.INVISIBLE);
		selectLayout.setVisibility(View.VISIBLE);
		((View) trimButton.getParent()).setVisibility(View.GONE);
		listView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}
	private void showListState() {
		emptyLayout.setVisibility(View.INVISIBLE);
		selectLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		((View) trimButton.getParent()).setVisibility(View.VISIBLE);
		// Click listeners are attached here on each list display, not in initViews, so the buttons
		// only react once a list has been shown.
		updateTrimButton();
		trimButton.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
	}
	/**
	 * Each row fades in while sliding from half the parent width to its place over 250 ms. Rows
	 * start 0.3 of that duration apart.
	 */
	private LayoutAnimationController createLayoutAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(250L);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5F,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0F,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0F,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0F);
		translateAnimation.setDuration(250L);
		animationSet.addAnimation(translateAnimation);
		animationSet.setInterpolator(new DecelerateInterpolator());
		LayoutAnimationController controller = new LayoutAnimationController(
				animationSet, 0.3F);
		return controller;
	}
	private void loadData(boolean refresh) {
		// A null result keeps the previous sizes, so a failed query can still show the last list.
		// Both values must be positive for the list; otherwise the empty state is shown.
		long[] bytes = BackupEngineClient.getInstance().getPictureSizesRaw();
		if (bytes != null) {
			localBytes = bytes[0];
			cloudBytes = bytes[1];
		}
		if (localBytes > 0L && cloudBytes > 0L) {
			updateSizeText();
			showListState();
			bindAdapter(refresh);
		} else {
			showEmptyState();
		}
		// The timeline report is sent even in the empty state, where bindAdapter has not filled in
		// group figures this time.
		SavespaceTimelineStats.getInstance().report();
	}
	private void saveGroupStats(SparseArray<VideoCheckManager> groupStats) {
		// An empty or null map sets nothing, leaving earlier timeline figures in place.
		if (groupStats != null && groupStats.size() > 0) {
			saveGroupStat(groupStats, 0);
			saveGroupStat(groupStats, 1);
			saveGroupStat(groupStats, 2);
			saveGroupStat(groupStats, 3);
		}
	}
	private void saveGroupStat(SparseArray<VideoCheckManager> groupStats, int groupId) {
		VideoCheckManager stat = groupStats.get(groupId);
		if (stat != null) {
			// Each group's count and size in kilobytes go into the timeline field for groups 0, 1,
			// 2 or 3. Other ids are ignored.
			int size = bytesToKb(stat.getTotalSize());
			int count = (int) stat.getCount();
			switch (groupId) {
			case 0:
				SavespaceTimelineStats.getInstance().setTimelineOneMonth(count);
				SavespaceTimelineStats.getInstance().setSecondOneMonth(size);
				break;
			case 1:
				SavespaceTimelineStats.getInstance().setTimelineThreeMonths(count);
				SavespaceTimelineStats.getInstance().setSecondThreeMonths(size);
				break;
			case 2:
				SavespaceTimelineStats.getInstance().setTimelineSixMonths(count);
				SavespaceTimelineStats.getInstance().setSecondSixMonths(size);
				break;
			case 3:
				SavespaceTimelineStats.getInstance().setTimelineTwelveMonths(count);
				SavespaceTimelineStats.getInstance().setSecondTwelveMonths(size);
			}
		}
	}
	private void bindAdapter(boolean refresh) {
		// Group stats are built, copied into the timeline stats and then shared with the adapter
		// through CheckStateManager, so adapter checks and reported figures read the same
		// VideoCheckManager objects.
		List<VideoGroup> videoGroups = BackupEngineClient.getInstance().loadVideoGroupsC();
		SparseArray<VideoCheckManager> groupStats = buildGroupStats(videoGroups);
		saveGroupStats(groupStats);
		CheckStateManager data = new CheckStateManager(videoGroups, groupStats);
		this.adapter = new VideoGroupAdapter(data);
		listView.setAdapter(adapter);
		// Every check change refreshes both the trim button text and the select-all tag, keeping
		// them consistent with the adapter. Tapping a video counts a play before opening it.
		this.adapter.setListener(new VideoGroupCallback() {
			@Override
			public void onVideoClick(Video video) {
				incrementSelectCountC();
				playVideo(video.getPath());
			}
			@Override
			public void onChildCheck(int groupId, int childId) {
				setItemChecked(groupId, childId);
				updateTrimButton();
				updateSelectTag();
			}
			@Override
			public void onGroupClick(int groupId) {
				setItemChecked(groupId, -1);
				updateTrimButton();
				updateSelectTag();
			}});
		// Only refreshes animate the rows; the initial load from refreshState passes false.
		if (refresh) {
			listView.setLayoutAnimation(createLayoutAnimation());
			listView.startLayoutAnimation();
		}
		updateTrimButton();
	}
	/**
	 * The A and B counters count conflict dialogs shown with a paused or not paused flag; C counts
	 * video plays.
	 */
	private void incrementSelectCountA() {
		SavespaceSelectStats reporter = SavespaceSelectStats.getInstance();
		reporter.setCautionBa(reporter.getCautionBa() + 1);
	}
	private void incrementSelectCountB() {
		SavespaceSelectStats reporter = SavespaceSelectStats.getInstance();
		reporter.setCautionRe(reporter.getCautionRe() + 1);
	}
	final void incrementSelectCountC() {
		SavespaceSelectStats reporter = SavespaceSelectStats.getInstance();
		reporter.setPlayNum(reporter.getPlayNum() + 1);
	}
	/**
	 * Opens the file in any viewer for video types. Any exception while building or starting the
	 * intent, such as no app able to view it, becomes a short toast instead of a crash.
	 */
	private void playVideo(String path) {
		try {
			File file = new File(path);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			activity.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showShortResource(appContext(),
					R.string.photostrim_tag_video_select_play_video_fail);
		}
	}
	/**
	 * A child id of -1 toggles the whole group; non-negative ids toggle one video.
	 */
	private void setItemChecked(int groupId, int childId) {
		if (childId >= 0) {
			adapter.updateCheck(groupId, childId);
		} else {
			adapter.toggleGroup(groupId);
		}
	}
	/**
	 * Cached per-group selection state keyed by group id, kept across reloads while the groups are
	 * unchanged.
	 */
	private SparseArray<VideoCheckManager> groupStats = null;
	// Reuses the cached stats while they still match the given groups.
	public SparseArray<VideoCheckManager> buildGroupStats(List<VideoGroup> videoGroups) {
		// The cache is reused only if the group count matches and each group's stat has the same
		// video count and a total size equal to the group's time value. Any mismatch clears it
		// inside the loop, so the null check below falls through to a rebuild.
		if (groupStats != null && groupStats.size() == videoGroups.size()) {
			for (VideoGroup group : videoGroups) {
				VideoCheckManager stat = groupStats.get(group.getId());
				if (stat == null
						|| stat.getCount() != group.getVideos().size()
						|| stat.getTotalSize() != group.getTime()) {
					clearGroupStats();
					break;
				}
			}
			if (groupStats != null) {
				return groupStats;
			}
		}
		clearGroupStats();
		groupStats = new SparseArray<VideoCheckManager>(videoGroups.size());
		for (VideoGroup group : videoGroups) {
			VideoCheckManager stat = new VideoCheckManager(group.getVideos().size(),
					group.getTime());
			groupStats.put(group.getId(), stat);
			// On a rebuild, groups marked done start fully selected and all others start
			// unselected.
			if (group.isDone()) {
				stat.selectAll();
			}
		}
		return groupStats;
	}
	private void clearGroupStats() {
		if (groupStats != null) {
			groupStats.clear();
			groupStats = null;
		}
	}
	final void updateTrimButton() {
		if (trimButton != null) {
			StringBuilder buttonText = new StringBuilder();
			long selectedSize = selectedSize();
			String sizeStr = FileSizeFormatter.formatSize(selectedSize);
			// When the selection covers the whole cloudBytes figure the plain move label is used;
			// otherwise the label includes the selected size, e.g. 40 MB selected out of 100 MB.
			if (cloudBytes == selectedSize) {
				buttonText.append(getStringRes(R.string.photostrim_tag_video_move_to_cloud));
			} else {
				buttonText.append(getFormattedString(R.string.photostrim_tag_video_move_concat_size,
						new Object[] { sizeStr }));
			}
			trimButton.setText(buttonText.toString());
		}
	}
	private void refreshState() {
		clearAdapter();
		// With registration available and the service bound, only the scanning state is shown;
		// message 130000 later calls refresh, which loads with animation. Otherwise data is loaded
		// at once without animation.
		if (BackupEngineClient.getInstance().isRegistAvailable()
				&& BackupEngineClient.getInstance().isServiceBound()) {
			showScanningState();
		} else {
			loadData(false);
		}
	}
	private void clearAdapter() {
		if (adapter != null && listView != null) {
			// Detaching the adapter from the list before dropping the reference keeps the list
			// from drawing stale rows.
			listView.setAdapter((ExpandableListAdapter) null);
			adapter = null;
		}
	}
	public void refresh() {
		loadData(true);
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.photo_trim_button_trim) {
			onTrimClick();
		} else if (view.getId() == R.id.photo_trim_select_all) {
			// From full selection the button clears everything; from partial or no selection it
			// selects everything.
			if (adapter != null) {
				CheckView.CheckStatus checkStatus = adapter.getCheckStatus();
				if (CheckView.CheckStatus.ALL_CHECK == checkStatus) {
					adapter.deselectAll();
				} else {
					adapter.selectAll();
				}
				updateTrimButton();
				updateSelectTag();
			}
		}
	}
	private void onTrimClick() {
		// Nothing is scanned with an empty selection; a tip toast is shown instead.
		if (adapter.getSelectedCount() > 0) {
			long[] ids = adapter.getSelectedIds();
			startScan(ids);
		} else {
			ToastUtils.showShortMessage(
					getStringRes(R.string.photostrim_tag_video_select_video_tip));
		}
	}
	/**
	 * Sends the final report with choice 1, then turns backup off and tells the callback with code
	 * 1.
	 */
	final void onTrimDone() {
		SavespaceSelectStats.getInstance().setUserchoice(1);
		reportStats();
		BackupSettings.getInstance(activity).setEnabled(false);
		notifyCallback(1);
	}
	private String getStringRes(int resId) {
		// Resource lookups yield an empty string instead of throwing, so button text can end up
		// blank.
		String result = "";
		try {
			result = activity.getString(resId);
		} catch (Exception e) {}
		return result;
	}
	private String getFormattedString(int resId, Object... args) {
		String result = "";
		try {
			result = activity.getString(resId, args);
		} catch (Exception e) {}
		return result;
	}
	/**
	 * Reached from engine messages in handleMessage once a move finishes.
	 */
	public void onMoveComplete() {
		dismissDialog();
		onTrimDone();
	}
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	LoadingDialog progressDialog;
	private long cloudBytes = 0L;
	/**
	 * A null id array falls back to the ids saved in pendingScan. Any running scan is cancelled
	 * first, so only the latest scan works on the page.
	 */
	public void startScan(long[] ids) {
		if (ids == null && pendingScan != null) {
			ids = pendingScan.selectedIds;
		}
		if (scanTask != null) {
			scanTask.cancel();
		}
		scanTask = new ScanTask(this, ids);
		Executor executor = ExecutorHolder.getBackgroundExecutor();
		// Uses the shared background executor when one exists, otherwise the task's default
		// execute.
		if (executor != null) {
			scanTask.executeOnExecutor(executor, new Void[0]);
		} else {
			scanTask.execute(new Void[0]);
		}
	}
	VideoSelection pendingScan;
	ScanTask scanTask = null;
	MoveTask moveTask = null;
	// Returns -1 without any selection source, 1 when the selection exceeds the
	// available space, otherwise 0.
	final int checkSpace() {
		int result = 0;
		// Selection size comes from the adapter when bound, else from pendingScan. Index 1 of the
		// queried list is compared as available space, e.g. 500 selected against 400 available
		// gives 1. An empty list leaves the result at 0.
		if (adapter == null && pendingScan == null) {
			result = -1;
		} else {
			long selectedBytes;
			if (adapter != null) {
				selectedBytes = adapter.getTotalSize();
			} else {
				selectedBytes = pendingScan.selectedSize;
			}
			ArrayList<Long> spaceInfo = new ArrayList<Long>();
			UserInfo accountStore = UserInfo.getInstance(appContext());
			String accountName = accountStore.getAccountName();
			String appName = accountStore.getToken();
			UserManager.getInstance(appContext()).queryServerTime(spaceInfo, accountName, appName);
			if (spaceInfo.size() != 0) {
				long availableSpace = spaceInfo.get(1);
				result = selectedBytes <= availableSpace ? 0 : 1;
			}
		}
		return result;
	}
	void dispatchMove(long[] ids) {
		// Mode 0 defers to the task policy, 1 and 2 go to the conflict check as paused or not, 3
		// dismisses the progress dialog and shows the conflict notice, and any other mode only
		// dismisses it.
		int engineMode = BackupEngineClient.getInstance().getBackupMode();
		switch (engineMode) {
		case 0:
			moveWithPolicy(ids);
			break;
		case 1:
			moveWithConflict(ids, true);
			break;
		case 2:
			moveWithConflict(ids, false);
			break;
		case 3:
			dismissDialog();
			showConflictDialog();
			break;
		default:
			dismissDialog();
		}
	}
	private void moveWithPolicy(long[] ids) {
		// Policy 1 or 2 routes to the conflict check, using whether a task is running as the
		// paused flag; any other policy moves immediately.
		int policy = BackupEngineClient.getInstance().getTaskStateA();
		switch (policy) {
		case 1:
		case 2:
			moveWithConflict(ids, BackupEngineClient.getInstance().isTaskRunning());
			break;
		default:
			moveNow(ids);
		}
	}
	private void moveNow(long[] ids) {
		// Deletes the chosen items through the engine, then stores the selected count and size in
		// the inherited state and lastUpdateTime fields.
		BackupEngineClient.getInstance().deleteItems(ids);
		state = selectedCount();
		lastUpdateTime = selectedSize();
	}
	private void moveWithConflict(long[] ids, boolean isPaused) {
		// With no queued engine tasks the move happens at once; otherwise the progress dialog is
		// closed and the user must confirm before a MoveTask starts.
		int flag = BackupEngineClient.getInstance().getTaskCount();
		if (flag <= 0) {
			moveNow(ids);
		} else {
			dismissDialog();
			showMoveDialog(isPaused, flag);
		}
	}
	private void showConflictDialog() {
		// The positive button only closes the dialog; no move is started from this path.
		new AliDialogBuilder(activity)
				.setTitle(R.string.photostrim_tag_video_conflict_dialog_title)
				.setMessage(
						R.string.photostrim_tag_video_conflict_dialog_btn_third_part)
				.setPositiveButton(
						R.string.photostrim_tag_video_conflict_dialog_btn_third_part,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}})
				.create().show();
	}
	private void showMoveDialog(boolean isPaused, int flag) {
		new VideoMoveConflictDialog(activity, isPaused, flag,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts a MoveTask. The counter below is bumped as soon as the
						// dialog is shown, whether or not the user confirms.
						startMoveTask();
					}}).show();
		if (isPaused) {
			incrementSelectCountA();
		} else {
			incrementSelectCountB();
		}
	}
	final void startMoveTask() {
		// Cancels any earlier move task so only one runs, then runs on the background executor
		// when available.
		if (moveTask != null) {
			moveTask.cancel();
		}
		moveTask = new MoveTask(this);
		Executor executor = ExecutorHolder.getBackgroundExecutor();
		if (executor != null) {
			moveTask.executeOnExecutor(executor, new Void[0]);
		} else {
			moveTask.execute(new Void[0]);
		}
	}
	final void updateSelectTag() {
		if (adapter != null) {
			CheckView.CheckStatus checkStatus = adapter.getCheckStatus();
			// Picks one of three tag images for full, partial or no selection; nothing changes
			// while no adapter is bound.
			if (CheckView.CheckStatus.ALL_CHECK == checkStatus) {
				selectTagImage
						.setImageResource(R.drawable.photostrim_tag_video_select_tag_all);
			} else if (CheckView.CheckStatus.NOT_ALL_CHECK == checkStatus) {
				selectTagImage
						.setImageResource(R.drawable.photostrim_tag_video_select_tag_not_all);
			} else {
				selectTagImage
						.setImageResource(R.drawable.photostrim_tag_video_select_tag_all_not);
			}
		}
	}
	private long pageEnterTime;
	@Override
	public void handleMessage(Message msg) {
		// Messages are ignored while the page is not running. Code 16003 completes the move only
		// when arg1 is 15. Code 50004 completes only for a backup with source 1 or 2, and 130000
		// reloads the list.
		if(isRunning()) {
			switch (msg.what) {
			case 16003:
				if(msg.arg1 == 15){
					onMoveComplete();
				}
				break;
			case 50004:
				Bundle data = msg.getData();
				if (data != null) {
					boolean isBackup = data.getBoolean("isBackup");
					int source = data.getInt("source", 0);
					if (isBackup) {
						if (source == 2 || source == 1) {
							onMoveComplete();
						}
					}
				}
				break;
			case 130000:
				refresh();
			}
		}
	}
	@Override
	public void onFinish() {
		// Cancels both tasks and releases the adapter so nothing runs against this page after it
		// ends; fields are nulled so repeated calls do nothing.
		if (scanTask != null) {
			scanTask.cancel();
			scanTask = null;
		}
		if (moveTask != null) {
			moveTask.cancel();
			moveTask = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}
}
