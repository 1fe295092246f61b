/*
 * Drives a card that shows the state of a video move. Each switch method rewrites the title,
 * content and action texts from counts read from BackupEngineClient, and records a state number: 1
 * from switchToWaiting2, 2 from switchToPause2, 3 from switchToDoing2 and 4 from switchToDone3.
 * onClick uses that number to pick what the action button does. Every update needs the holder that
 * getView creates; before that, calls only log and return. Progress and count updates move the
 * card into state 3 on their own.
 */
package com.drarivik.kbackup.videomove.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.HtmlUtil;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

public final class MoveProgressCard extends BaseCard implements View.OnClickListener{
	private ProgressListener listener;
	/**
	 * Starts at 1, the value switchToWaiting2 sets, so a click before any switch is handled like
	 * the waiting state.
	 */
	private int state = 1;
	
	public MoveProgressCard(Context context) {
		super(context);
	}
	
	public final void switchToWaiting2() {
		KLog.info(KLogFeature.alone, "switchToWaiting()");
		// Without a holder the method returns before changing state, so state only records what
		// the view actually shows.
		if (holder == null) {
			KLog.info(KLogFeature.alone, "switchToWaiting() mViewHolder == null");
			return;
		}
		
		state = 1;
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		moveProgressHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_waiting);
		moveProgressHolder.contentView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_content_waiting);
		moveProgressHolder.actionView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_waiting);
	}
	
	public final void switchToPause2() {
		KLog.info(KLogFeature.alone, "switchToPause()");
		if (holder == null) {
			KLog.info(KLogFeature.alone, "switchToPause() mViewHolder == null");
			return;
		}
		
		state = 2;
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		moveProgressHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_waiting);
		// With sync enabled the paused card keeps the waiting text; otherwise it shows the count
		// and size text.
		if (BackupEngineClient.getInstance().isSyncEnabled()) {
			moveProgressHolder.contentView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_content_waiting);
		} else {
			String contentAndSize = buildCountAndSizeText();
			moveProgressHolder.contentView.setText(HtmlUtil.parseHtml(contentAndSize));
		}
		
		moveProgressHolder.actionView.setText(R.string.app_restore_btn_continue);
	}
	
	public final void switchToDone3() {
		KLog.info(KLogFeature.alone, "switchToDone()");
		if (holder == null) {
			KLog.info(KLogFeature.alone, "switchToDone() mViewHolder == null ");
			return;
		}
		
		state = 4;
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		int successCount = BackupEngineClient.getInstance().getTypeCountFor();
		int totalCount = BackupEngineClient.getInstance().getRetryCountFor();
		String title;
		String content;
		
		KLog.info(KLogFeature.alone, "switchToDone() successCount : " + successCount);
		KLog.info(KLogFeature.alone, "switchToDone() totalCount : " + totalCount);
		
		int failedCount = totalCount - successCount;
		// None moved hides the action, while all moved or part moved show it. For example, 7 of 10
		// gives the partial text with 7 moved and 3 failed, and 0 of 0 counts as failed.
		// Visibility is set in every branch because the reused view may have been hidden by an
		// earlier done state.
		if (successCount == 0) {
			title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved_fail);
			content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_none, totalCount);
			moveProgressHolder.actionView.setVisibility(View.GONE);
		} else if (successCount == totalCount) {
			title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved);
			content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_all, successCount);
			moveProgressHolder.actionView.setVisibility(View.VISIBLE);
		} else {
			title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved);
			content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_part, successCount, failedCount);
			moveProgressHolder.actionView.setVisibility(View.VISIBLE);
		}
		
		moveProgressHolder.titleView.setText(title);
		moveProgressHolder.contentView.setText(HtmlUtil.parseHtml(content));
		moveProgressHolder.actionView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_moved);
	}
	
	public final void switchToDoing2() {
		KLog.info(KLogFeature.alone, "switchToDoing()");
		if (holder == null) {
			KLog.info(KLogFeature.alone, "switchToDoing() mViewHolder == null ");
			return;
		}
		
		// State is set to 3 before the update calls below, so their state != 3 check does not call
		// back into this method.
		state = 3;
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		moveProgressHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_moving);
		updateCountAndSize2();
		
		// Shows the engine's current progress value at once instead of waiting for the next
		// updateProgress call.
		int progress = BackupEngineClient.getInstance().getSettingValue(15);
		updateProgress(progress);
	}
	
	public final void updateProgress(int percentage) {
		if (holder == null) {
			return;
		}
		
		// A progress report while the card shows another state first switches it to moving, which
		// also refreshes the count text.
		if (state != 3) {
			switchToDoing2();
		}
		
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		// The percentage goes into the moving button text, e.g. 42 becomes "42%".
		String percentageStatus = getString(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_moving, 
				percentage + "%");
		moveProgressHolder.actionView.setText(percentageStatus);
	}
	
	public final void updateCountAndSize2() {
		KLog.info(KLogFeature.alone, "updateCountAndSize()");
		if (holder == null) {
			return;
		}
		
		if (state != 3) {
			switchToDoing2();
		}
		
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		String content = buildCountAndSizeText();
		moveProgressHolder.contentView.setText(HtmlUtil.parseHtml(content));
	}
	
	/**
	 * Builds the moving content from the count plus one over the total and the size formatted from
	 * getFreeStorage. For example, 3 of 10 gives "4/10", and 10 of 10 gives 11, which becomes
	 * "10/10".
	 */
	private String buildCountAndSizeText() {
		int successCount = BackupEngineClient.getInstance().getTypeCountFor();
		int totalCount = BackupEngineClient.getInstance().getRetryCountFor();
		long successSize = BackupEngineClient.getInstance().getFreeStorage();
		// Show the item currently being moved, capped at the total
		successCount += 1;
		if (successCount > totalCount) {
			successCount = totalCount;
		}
		
		String processStatus = successCount + "/" + totalCount;
		String sizeCount = FileSizeFormatter.formatSize(successSize);
		KLog.info(KLogFeature.alone, "updateCountAndSize() successCount : " + successCount);
		KLog.info(KLogFeature.alone, "updateCountAndSize() successSizeStr : " + sizeCount);
		
		String content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moving, 
				processStatus, sizeCount);
		return content;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.phototrim_tag_video_result_card_video_move_progress;
	}

	@Override
	protected final CardViewHolder createHolder(View rootView) {
		return new MoveProgressHolder(this, rootView);
	}

	@Override
	protected final void bindHolder(CardViewHolder holder) {
		if (holder == null) {
			return;
		}
		
		KLog.info(KLogFeature.alone, "onBindView()");
		MoveProgressHolder moveProgressHolder = (MoveProgressHolder)holder;
		moveProgressHolder.actionView.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View view) {
		// The listener is told the state first. Then states 1 and 2 both go to handleMoveAction, 3
		// opens AsyncDetailActivity and 4 opens the cloud detail through ActivityUtils. Other view
		// ids are ignored.
		switch (view.getId()) {
		case R.id.tv_action:
			if (listener != null) {
				listener.onAction(state);
			}
			
			switch (state) {
			case 1:
				handleMoveAction();
				break;
			case 2:
				handleMoveAction();
				break;
			case 3:
				Intent intent = new Intent(context, AsyncDetailActivity.class);
				context.startActivity(intent);
				break;
			case 4:
				ActivityUtils.openCloudDetail(context, 15, -1, true);
			}
			break;
			
			default:
				break;
		}
	}
	
	/**
	 * Acts only when a connection is available and it is not mobile; otherwise it shows a toast. A
	 * zero task count with a non-zero task delta calls pauseTasks(false), a non-zero count calls
	 * resumeTask(false), and when both are zero nothing happens.
	 */
	private void handleMoveAction() {
		if ((NetworkUtils.isNetworkAvailable(context)) 
				&& (!NetworkUtils.isMobileNetwork(context))) {
			BackupEngineClient localBackupEngineClient = BackupEngineClient.getInstance();
			if ((localBackupEngineClient.getTaskCount() == 0) 
					&& (localBackupEngineClient.getTaskDelta() != 0)) {
				localBackupEngineClient.pauseTasks(false);
			} else if (localBackupEngineClient.getTaskCount() != 0) {
				localBackupEngineClient.resumeTask(false);
			}
		} else {
			ToastUtils.showShortResource(context, R.string.photostrim_tag_video_result_card_video_move_progress_toast_no_wifi);
		}
	}
	
	public final void setListener(ProgressListener l) {
		listener = l;
	}
}
