/*
 * Runs a page that lists the device's videos in groups, lets the user tick them, and moves the
 * ticked ones through BackupEngineClient. onStart inflates the layout once and shows a scanning
 * state; message 130000 then calls showContent, which reads sizes and groups from the engine,
 * builds or reuses the per-group check cache and wires a VideoGroupAdapter. The trim button starts
 * a CheckAndTrimTask whose result leads to startMove or startMoveWithLimit, and the latter can run
 * a MoveToCloudTask after a conflict dialog. Completion messages reach onTrimDone, which reports
 * statistics and disables backup settings; onRefresh cancels both tasks and releases the adapter.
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
import android.view.animation.Animation;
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
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.SavespaceSelectStats;
import com.drarivik.kbackup.BmKInfoc.SavespaceTimelineStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.util.SizeResolver;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.adapter.CheckStateManager;
import com.drarivik.kbackup.videomove.adapter.VideoGroupAdapter;
import com.drarivik.kbackup.videomove.adapter.VideoGroupCallback;
import com.drarivik.kbackup.videomove.dialog.FileConflictDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.concurrent.Executor;

public final class VideoMovePage extends BaseVideoMoveItem {
	/**
	 * Fallback selection that CheckAndTrimTask reads when there is no adapter, and that onClick
	 * reads when the adapter returns no ids.
	 */
	VideoSelection videoData;

	@Override
	protected final void onStart() {
		activity.getMenuButton().setVisibility(View.GONE);
		KLog.info(KLogFeature.alone, "Select Page onPageEnter()");
		// Start of the visit; saveStatistics reports the time since this as the stay time.
		startTime = System.currentTimeMillis();
		activity.markBackFlag();

        // Inflation happens only on the first visit; viewStub then stays set, so later visits
        // reuse the same views.
        if (null == viewStub) {
            viewStub = (ViewStub) activity.findViewById(R.id.viewstub_video_move_select);
            viewStub.inflate();
            
            if (null != activity) {
            	rootLayout = activity.findViewById(R.id.photo_trim_root_layout);
                emptyLayout = activity.findViewById(R.id.layout_empty);
                selectLayout = activity.findViewById(R.id.layout_select);
                scanningLoading = selectLayout.findViewById(R.id.photo_trim_scanning_loading);
                totalSizeText = (TextView) activity.findViewById(R.id.total_size);
                sizeUnitText = (TextView) activity.findViewById(R.id.size_unit);
                
                selectAllView = activity.findViewById(R.id.photo_trim_select_all);
                selectTagView = (ImageView) activity.findViewById(R.id.photo_trim_select_tag);
                
                listView = (ExpandableListView) selectLayout.findViewById(R.id.list_photo_trim);
                trimButton = (Button) selectLayout.findViewById(R.id.photo_trim_button_trim);
                
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {						
						// Counts one slide each time scrolling settles to idle.
						if (scrollState == SCROLL_STATE_IDLE) {
							SavespaceSelectStats.getInstance().markSlide();
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
					}
				});
                SizeResolver.resolve(listView);
            }
        }
        
        if (null != rootLayout) {
        	rootLayout.setVisibility(View.VISIBLE);
        }
        
        // Drops the previous adapter so showContent builds a fresh one; groupCache is not cleared,
        // so earlier check state can still be reused.
        if (null != adapter && null != listView) {
        	listView.setAdapter((ExpandableListAdapter) null);
        	adapter = null;
        }
                        	
    	// With the engine registered and bound, a scanning spinner is shown until message 130000
    	// calls showContent(true); otherwise content is shown at once without animation.
    	if (BackupEngineClient.getInstance().isRegistAvailable() && BackupEngineClient.getInstance().isServiceBound()) {
    		emptyLayout.setVisibility(View.INVISIBLE);
        	selectLayout.setVisibility(View.VISIBLE);
        	((View) trimButton.getParent()).setVisibility(View.GONE);
        	listView.setVisibility(View.INVISIBLE);
        	scanningLoading.setVisibility(View.VISIBLE);        	
        } else {
            showContent(false);
        }        
	}

	@Override
	protected final void onStop() {
		KLog.info(KLogFeature.alone, "Select Page onPageLeave()");
		if (null != rootLayout) {
			rootLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaving the page while it is running reports user choice 2.
	 */
	@Override
	protected final void onUpdate() {
		if (isRunning()) {
			SavespaceSelectStats.getInstance().setUserchoice(2);
			saveStatistics();
		}
	}
	
	@Deprecated
	@Override
	public final void onIndexChanged(final int idx) {
		if (!isRunning()) {
			return;
		}
	}

	@Override
	public final void onReset() {
		if (isRunning()) {
			SavespaceSelectStats.getInstance().setUserchoice(2);
			saveStatistics();
		}
	}
	
	/**
	 * Fills the selection stats from preferences, the cached sizes and the adapter, then reports
	 * them. isNew is 1 only on the first report and the flag is cleared, so later reports send 0.
	 * isMoved is forced to 1 whenever a first-move time is stored. minSize, which holds the first
	 * value from getPictureSizesRaw, is reported as the video count.
	 */
	private void saveStatistics() {
		final BackupPrefs backupPrefs = BackupPrefs.getInstance(getContext());
		final SavespaceSelectStats stats = SavespaceSelectStats.getInstance();
		
		if (backupPrefs.isFirstEnterVideoSelect()) {
			backupPrefs.clearFirstEnterVideoSelect();
			stats.setIsNew(1);
		} else {
			stats.setIsNew(0);
		}
		
		if (backupPrefs.isFirstMoveVideo()) {
			stats.setIsMoved(0);
		} else {
			stats.setIsMoved(1);
		}
		
		final long firstTime = backupPrefs.getFirstUseMoveVideoTime();
		if (firstTime > 0) {
			stats.setFirsttime(toSeconds(System.currentTimeMillis() - firstTime));
			stats.setIsMoved(1);
		}
				
		stats.setVideoSize(toKb(this.totalSize));
		stats.setVideoNum((int) this.minSize);
		
		stats.setSource1(position);

		if (null != adapter) {
			final int selectedCount = adapter.getSelectedCount();
			stats.setCheckboxNum(selectedCount);
			
			stats.setSaveSize(toKb(adapter.getTotalSize()));
			
			// All-checked means the selected count equals that same video count.
			final boolean isAllCheck = (selectedCount == this.minSize);
			stats.setIsAllcheck(isAllCheck ? 1 : 0);
			
			// Each of groups 0 to 3 reports how many videos stay unticked; for example, a group of
			// 10 with 7 ticked reports 3.
			final SparseArray<VideoCheckManager> checks = adapter.getCheckedItems();
			reportGroupSize(stats, checks, 0);
			reportGroupSize(stats, checks, 1);
			reportGroupSize(stats, checks, 2);
			reportGroupSize(stats, checks, 3);
		}
		
		stats.setStayTime(toSeconds(System.currentTimeMillis() - startTime));		
		stats.report();
	}
	
	/**
	 * A group missing from the array is skipped, and keys other than 0 to 3 are ignored.
	 */
	private static void reportGroupSize(final SavespaceSelectStats report, final SparseArray<VideoCheckManager> checks, final int group) {
		final VideoCheckManager sVM = checks.get(group);
		if (null != sVM) {
			final int num = (int) (sVM.getCount() - sVM.getSelectedCount());
			
			switch (group) {
				case 0:
					report.setCancelNum1(num);
					break;
				case 1:
					report.setCancelNum3(num);
					break;
				case 2:
					report.setCancelNum6(num);
					break;
				case 3:
					report.setCancelNum12(num);
					break;
			}
		}
	}
	
	
	/**
	 * Non-positive sizes give 0, anything under 1024 bytes rounds up to 1, and larger sizes are
	 * floor-divided; for example, 500 gives 1 and 3500 gives 3.
	 */
	private static int toKb(final long size) {
		if (size <= 0) {
			return 0;
		}
		
		if (size < 1024L) {
			return 1;
		}
		
		return (int) (size / 1024L);
	}
	
	/**
	 * Non-positive times give 0, and any positive time is at least 1 second; for example, 400 ms
	 * gives 1 and 2500 ms gives 2.
	 */
	private static int toSeconds(final long time) {
		int timeInSeconds = 0;
		if (time > 0) {
			timeInSeconds = (int) (time / 1000L);
			
			if (timeInSeconds == 0) {
				timeInSeconds = 1;
			}
		}
		
		return timeInSeconds;
	}
	
	CheckAndTrimTask trimTask;
	/**
	 * Set in showContent from getPictureSizesRaw; totalSize is the byte total that the size label
	 * and the move-to-cloud label compare against.
	 */
	private long minSize;
	private long totalSize;
	
	public VideoMovePage(VideoMoveActivity parent, ItemSelectionListener lis, int position, boolean enable) {
		super(parent, lis, position, enable);
		this.minSize = 0;
		this.totalSize = 0;
		this.trimTask = null;
		this.moveTask = null;
		this.groupCache = null;
		// Created once per page; the tasks show it and dismissDialog hides it.
		this.loadingDialog = new LoadingDialog(parent);
	}	
	
	private void showContent(boolean playAnim) {
		// When the engine returns null, the previous minSize and totalSize are kept.
		long[] sizes = BackupEngineClient.getInstance().getPictureSizesRaw();
        if (null != sizes) {
        	minSize = sizes[0];
        	totalSize = sizes[1];
        }
        
        // Both values must be positive; otherwise only the empty layout is shown.
        if (minSize > 0 && totalSize > 0) {      
        	String[] sizeToFormat = new String[2];
			float videoTotalSizeTemp = 0;
			// Units switch at 1000 of the smaller unit, so the number shown stays below 1000. For
			// example, 1,500,000,000 bytes is at least 1,048,576,000, giving 1.397 GB, which the
			// "#0.00" pattern prints as 1.40.
			if (totalSize >= 1000 * 1024 * 1024) {
				videoTotalSizeTemp = (float) (totalSize / (1024.0 * 1024 * 1024));
				sizeToFormat[1] = "GB";
			} else if (totalSize >= 1000 * 1024) {
				videoTotalSizeTemp = (float) (totalSize / (1024.0 * 1024));
				sizeToFormat[1] = "MB";
			} else {
				videoTotalSizeTemp = (float) (totalSize / (1024.0));
				sizeToFormat[1] = "KB";
			}
			String pattern = null;
			// Fewer decimals as the value grows, keeping about three significant digits; for
			// example, 900 MB prints as 900.
			if (videoTotalSizeTemp >= 100) {
				pattern = "#0";
			} else if (videoTotalSizeTemp >= 10) {
				pattern = "#0.0";
			} else {
				pattern = "#0.00";
			}
			DecimalFormat formatter = new DecimalFormat(pattern);
			DecimalFormatSymbols symbols = formatter
					.getDecimalFormatSymbols();
			// Forces '.' as the decimal separator whatever the device locale.
			symbols.setDecimalSeparator('.');
			formatter.setDecimalFormatSymbols(symbols);

			sizeToFormat[0] = formatter.format(videoTotalSizeTemp)
					.replaceAll("-", ".");
			
            totalSizeText.setText(sizeToFormat[0]);
            sizeUnitText.setText(sizeToFormat[1]);
            emptyLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            scanningLoading.setVisibility(View.GONE);
            ((View) trimButton.getParent()).setVisibility(View.VISIBLE);
            
            updateTrimButton();
            trimButton.setOnClickListener(this);
            selectAllView.setOnClickListener(this);
        	
        	List<VideoGroup> videos = BackupEngineClient.getInstance().loadVideoGroupsC();
        	
        	// The check cache is built before the adapter so the adapter starts from the cached or
        	// freshly built tick state.
        	final SparseArray<VideoCheckManager> checks = buildGroupCache(videos);
        	if (checks != null && checks.size() > 0) {
        		reportGroupStats(checks, 0);
        		reportGroupStats(checks, 1);
        		reportGroupStats(checks, 2);
        		reportGroupStats(checks, 3);
			}
        	
    		adapter = new VideoGroupAdapter(new CheckStateManager(videos, checks));
    		listView.setAdapter(adapter);
    		adapter.setListener(new VideoGroupCallback() {
    			@Override
    			public void onVideoClick(Video data) {
    				final SavespaceSelectStats stats = SavespaceSelectStats.getInstance();
    				stats.setPlayNum(stats.getPlayNum() + 1);
    				openVideo(data.getPath());
    			}

    			@Override
    			public void onGroupClick(int groupPosition) {
    				adapter.toggleGroup(groupPosition);
    				updateTrimButton();
    				updateSelectAllTag();
    			}

    			@Override
    			public void onChildCheck(int groupPosition, int childPosition) {
    				// A negative child position means the group's own checkbox, so the whole group
    				// is toggled.
    				if (childPosition >= 0) {
    					adapter.updateCheck(groupPosition, childPosition);
    				} else {
    					adapter.toggleGroup(groupPosition);
    				}

    				// Every tick change refreshes both the button label and the select-all icon.
    				updateTrimButton();
    				updateSelectAllTag();
    			}
    		});
    		
            if (playAnim) {
                final ExpandableListView animatedList = listView;
                final AnimationSet animationSet = new AnimationSet(true);
                final Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
                fadeAnim.setDuration(250);
                animationSet.addAnimation(fadeAnim);
                // Type 2 is Animation.RELATIVE_TO_PARENT: rows slide in from half the list's width
                // while fading in over 250 ms, each starting 0.3 of the duration after the one
                // before.
                final Animation transAnim = new TranslateAnimation(2, 0.5f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
                transAnim.setDuration(250);
                animationSet.addAnimation(transAnim);
                animationSet.setInterpolator(new DecelerateInterpolator());
                final LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.3f);
                animatedList.setLayoutAnimation(layoutAnimationController);
                listView.startLayoutAnimation();
            }
      
            updateTrimButton();
        } else {
        	selectLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        
		// The timeline stats are reported on every call, including when the list is empty.
		SavespaceTimelineStats.getInstance().report();
	}
	
	private static void reportGroupStats(final SparseArray<VideoCheckManager> checks,
			final int group) {
		final VideoCheckManager sVM = checks.get(group);
		if (null != sVM) {
			// The size sent in the timeline stats is in kilobytes, from toKb.
			final int sizeM = toKb(sVM.getTotalSize());
			final int num = (int) sVM.getCount();
			
			switch (group) {
				case 0:
					SavespaceTimelineStats.getInstance().setTimelineOneMonth(num);
					SavespaceTimelineStats.getInstance().setSecondOneMonth(sizeM);
					break;
				case 1:
					SavespaceTimelineStats.getInstance().setTimelineThreeMonths(num);
					SavespaceTimelineStats.getInstance().setSecondThreeMonths(sizeM);
					break;
				case 2:
					SavespaceTimelineStats.getInstance().setTimelineSixMonths(num);
					SavespaceTimelineStats.getInstance().setSecondSixMonths(sizeM);
					break;
				case 3:
					SavespaceTimelineStats.getInstance().setTimelineTwelveMonths(num);
					SavespaceTimelineStats.getInstance().setSecondTwelveMonths(sizeM);
					break;
			}
		}
	}
	
	/**
	 * Outlives the adapter, so tick state carries over between visits while the groups stay
	 * unchanged.
	 */
	private SparseArray<VideoCheckManager> groupCache = null;
	
	private void clearGroupCache() {
		if (null != groupCache) {
			groupCache.clear();
			groupCache = null;
		}
	}
	
	/**
	 * Reuses the cache only when the group count matches and every group id maps to a manager with
	 * the same video count and a total equal to group.getTime(), the value it was built with.
	 * Otherwise the cache is rebuilt, and groups reporting isDone start fully ticked. An empty
	 * list matching an empty cache returns the cached array.
	 */
	private SparseArray<VideoCheckManager> buildGroupCache(final List<VideoGroup> groups) {
		boolean useCached = true;
		
		if (null != groupCache && groupCache.size() == groups.size()) {
			for (VideoGroup group : groups) {
				final VideoCheckManager sVM = groupCache.get(group.getId());
				
				if (null == sVM || sVM.getCount() != group.getVideos().size() || sVM.getTotalSize() != group.getTime()) {
					useCached = false;
					break;
				}
			}
			
			if (useCached && null != groupCache) {
				return groupCache;
			}
		}
		
		clearGroupCache();
		groupCache = new SparseArray<VideoCheckManager>(groups.size());
		VideoCheckManager sVM;
		for (VideoGroup group : groups) {
			sVM = new VideoCheckManager(group.getVideos().size(), group.getTime());
			groupCache.put(group.getId(), sVM);
			if (group.isDone()) {
				sVM.selectAll();
			}
		}
		
		return groupCache;
	}
	

	VideoGroupAdapter adapter;
	LoadingDialog loadingDialog;
	
	private ViewStub viewStub;
	
    private View rootLayout;
    private View emptyLayout;
    private View selectLayout;
    private View scanningLoading;
    private TextView totalSizeText;
    private TextView sizeUnitText;    
    private ExpandableListView listView;
    private Button trimButton;
    
    private View selectAllView;
    private ImageView selectTagView;
    
    /**
     * 0 when no adapter exists.
     */
    private long getSelectedSize() {
    	return adapter == null ? 0 : adapter.getTotalSize();
    }
    
    /**
     * Returns the application context, or null once there is no activity.
     */
    final Context getContext() {
    	if (null == this.activity) {
    		return null;
    	}
    	
    	return this.activity.getApplicationContext();
    }
    
    /**
     * Hands the file to any app that views video; any failure, such as having no matching app,
     * shows a toast instead.
     */
    private void openVideo(final String path) {
    	try {
    		final File file = new File(path);
    		final Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("oneshot", 0);
    		intent.putExtra("configchange", 0);
    		intent.setDataAndType(Uri.fromFile(file), "video/*");
    		activity.startActivity(intent);
    	} catch (Exception e) {
    		ToastUtils.showShortResource(getContext(), R.string.photostrim_tag_video_select_play_video_fail);
    	}
    }
	
	/**
	 * When the selected size equals totalSize the button reads as move-to-cloud; otherwise it
	 * shows the formatted selected size. With no adapter and a totalSize of 0 the two are also
	 * equal.
	 */
	final void updateTrimButton() {		
		if (trimButton != null) {
			StringBuilder content = new StringBuilder();
			long selectedSize = getSelectedSize();
			String size = FileSizeFormatter.formatSize(selectedSize);			
			if (this.totalSize == selectedSize) {
				content.append(getStringSafe(R.string.photostrim_tag_video_move_to_cloud));
			} else {
				content.append(formatString(size));
			}
			trimButton.setText(content.toString());
		}
	}

	@Override
	public final void onClick(final View v) {
		if (v.getId() == R.id.photo_trim_button_trim) {   			
			// With nothing selected, a tip is shown and no check starts.
			if (adapter.getSelectedCount() > 0) {
				long[] selected = adapter.getSelectedIds();
				if (selected == null && videoData != null) {
					selected = videoData.selectedIds;
				}
				
				// Cancels any earlier check so only the newest task is kept in trimTask.
				if (null != trimTask) {
					trimTask.cancel();
				}
				
				trimTask = new CheckAndTrimTask(this, selected);
				// Uses the shared background executor when one exists, else the task's default
				// execute.
				final Executor executor = ExecutorHolder.getBackgroundExecutor();
				if (null != executor) {
					trimTask.executeOnExecutor(executor, new Void[0]);
				} else {
					trimTask.execute(new Void[0]);
				}
			} else {
				ToastUtils.showShortMessage(getStringSafe(R.string.photostrim_tag_video_select_video_tip));
			}
		} else if (v.getId() == R.id.photo_trim_select_all) {
			if (null != adapter) {
				final CheckView.CheckStatus status = adapter.getCheckStatus();
				// A fully checked list is cleared; a partly checked or empty one is fully checked.
				if (CheckView.CheckStatus.ALL_CHECK == status) {
					adapter.deselectAll();
				} else {
					adapter.selectAll();
				}
				
				updateTrimButton();
				updateSelectAllTag();
			}
		}		
	}
	
	/**
	 * Called from handleMessage when a completion message arrives.
	 */
	private void onTrimDone() {
		dismissDialog();
		onMoveFinished();
	}
	
	/**
	 * Records user choice 1, reports statistics, turns backup settings off, then notifies the page
	 * listener.
	 */
	final void onMoveFinished() {
		SavespaceSelectStats.getInstance().setUserchoice(1);
		saveStatistics();
		BackupSettings.getInstance(activity).setEnabled(false);
		notifyProgress();
	}
	
	public final void dismissDialog() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Does not dismiss the loading dialog; it stays up until a completion message reaches
	 * onTrimDone. Stores the selected count in state and the selected byte size in lastActionTime.
	 */
	void startMove(final long[] selected) {
		BackupEngineClient.getInstance().deleteItems(selected);
		state = adapter == null ? 0 : adapter.getSelectedCount();
		lastActionTime = getSelectedSize();
	}
	
	/**
	 * With no queued engine tasks the move starts at once. Otherwise the loading dialog is closed
	 * and a conflict dialog shows the task count, and its button runs a MoveToCloudTask. The flag
	 * picks the dialog variant and which caution counter grows by one.
	 */
	void startMoveWithLimit(final long[] selected, boolean showDialog) {
		final int count = BackupEngineClient.getInstance().getTaskCount();

		if (count <= 0) {
			startMove(selected);
		} else {
			dismissDialog();
			
			final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Replaces any earlier move task so only one is kept in moveTask.
					if (moveTask != null) {
						moveTask.cancel();
					}

					moveTask = new MoveToCloudTask(VideoMovePage.this);
					final Executor executor = ExecutorHolder.getBackgroundExecutor();
					if (null != executor) {
						moveTask.executeOnExecutor(executor, new Void[0]);
					} else {
						moveTask.execute(new Void[0]);
					}
				}
			};
			
			final FileConflictDialog dlg = new FileConflictDialog(activity, showDialog, count, l);
			dlg.show();
			
			if (showDialog) {
				SavespaceSelectStats stats = SavespaceSelectStats.getInstance();
				stats.setCautionBa(stats.getCautionBa() + 1);
			} else {
				SavespaceSelectStats stats = SavespaceSelectStats.getInstance();
				stats.setCautionRe(stats.getCautionRe() + 1);
			}
		}
	}		
	
	MoveToCloudTask moveTask = null;
	
	/**
	 * Picks one of three icons for all, some or no videos checked.
	 */
	final void updateSelectAllTag() {
		if (null != adapter) {
			final CheckView.CheckStatus status = adapter.getCheckStatus();
			
			if (CheckView.CheckStatus.ALL_CHECK == status) {
				selectTagView.setImageResource(R.drawable.photostrim_tag_video_select_tag_all);
			} else if (CheckView.CheckStatus.NOT_ALL_CHECK == status) {
				selectTagView.setImageResource(R.drawable.photostrim_tag_video_select_tag_not_all);
			} else {
				selectTagView.setImageResource(R.drawable.photostrim_tag_video_select_tag_all_not);
			}
		}

	}
	
    private long startTime;
    
    /**
     * Returns an empty string when the lookup throws, for example once there is no activity.
     */
    private String getStringSafe(final int strId) {
    	String ret = "";
    	try {
    		ret = activity.getString(strId);
    	} catch (Exception e) {
    	}
    	
    	return ret;
    }
    
    /**
     * Fills the size into the concatenation string, or returns an empty string on failure.
     */
    private String formatString(Object... values) {
    	String ret = "";
    	try {
    		ret = activity.getString(R.string.photostrim_tag_video_move_concat_size, values);
    	} catch (Exception e) {
    	}
    	
    	return ret;
    }

    @Override
    public final void handleMessage(final Message message) {
    	// Messages are ignored while the page is not running.
    	if (!isRunning()) {
    		return;
    	}
    	
        switch (message.what) {
        	case 130000: {
        		showContent(true);
        		 break;
        	}	        
            case 16003: {
                // Code 16003 counts as completion only when arg1 is 15.
                if (message.arg1 == 15) {
                    onTrimDone();
                }
                break;
            }

            case 50004: {
            	final Bundle data = message.getData();
            	if (data != null) {
            		boolean isSuccess = data.getBoolean("isBackup");
            		int group = data.getInt("source", 0);
            		
            		// Code 50004 counts as completion only when isBackup is true and the source is
            		// 1 or 2.
            		if (isSuccess && (group == 2 || group == 1)) {
            			onTrimDone();
            		}
            	}
            	break;
            }
        }
    }

	@Override
	public final void onRefresh() {
		if (null != trimTask) {
			trimTask.cancel();
			trimTask = null;
		}
		
		if (null != moveTask) {
			moveTask.cancel();
			moveTask = null;
		}
		
		if (null != adapter) {
			adapter.release();
			adapter = null;
		}
	}
}
