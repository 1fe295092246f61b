/*
 * Drives a progress card for moving videos through waiting, paused, moving and done states. Each
 * switch method fills the title, content and action text from BackupEngineClient counts.
 * updateProgress and updateCountAndSize2 first switch to the moving state whenever state is not 3.
 * A click on the action button reports the current state to an optional listener and then acts on
 * that state: start or resume, open details, or open the cloud detail page.
 */
package com.drarivik.kbackup.videomove.cardview;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.HtmlUtil;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.videomove.card.BaseCard;
import com.drarivik.kbackup.videomove.card.CardViewHolder;
import com.drarivik.kbackup.videomove.card.MoveProgressHolder;
import com.drarivik.kbackup.videomove.card.ProgressListener;

public class VideoMoveProgressCardView extends BaseCard implements View.OnClickListener{
	/**
	 * Optional; when set, it is told the state before handleAction runs.
	 */
	private ProgressListener listener;
	
	public VideoMoveProgressCardView(Context context) {
		super(context);
	}
	
	// 1 waiting, 2 paused, 3 moving, 4 done
	private int state = 1;
	
	public void switchToWaiting2() {
		KLog.debug(KLog.KLogFeature.alone, "switchToWaiting()");
		// Every view update needs the holder; before the card view exists, the call only logs and
		// returns, and state is left unchanged.
		if(holder == null){
			KLog.debug(KLog.KLogFeature.alone, "switchToWaiting() mViewHolder == null");
			return;
		}
		state = 1;
		MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
		mViewHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_waiting);
		mViewHolder.contentView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_content_waiting);
		mViewHolder.actionView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_waiting);
	}
	
	public void switchToPause2() {
		KLog.debug(KLog.KLogFeature.alone, "switchToPause()");
		if(holder == null){
			KLog.debug(KLog.KLogFeature.alone, "switchToPause() mViewHolder == null");
			return;
		}
		state = 2;
		MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
		mViewHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_waiting);
		// With sync enabled the paused card shows the waiting text; otherwise it shows the count
		// and size summary.
		if(BackupEngineClient.getInstance().isSyncEnabled())
			mViewHolder.contentView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_content_waiting);
		else{
		String str = buildCountAndSizeText();
		mViewHolder.contentView.setText(HtmlUtil.fromHtml(str));
		}
		mViewHolder.actionView.setText(R.string.app_restore_btn_continue);
	}
	
	public void switchToDone2() {
		KLog.debug(KLog.KLogFeature.alone, "switchToDone()");
		if(holder == null){
			KLog.debug(KLog.KLogFeature.alone, "switchToDone() mViewHolder == null ");
			return;
		}
		state = 4;
		MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
		String content, title;
		int successCount = BackupEngineClient.getInstance().getTypeCountFor();
		int totalCount = BackupEngineClient.getInstance().getRetryCountFor();
		KLog.debug(KLog.KLogFeature.alone, "switchToDone() successCount : " + successCount);
		KLog.debug(KLog.KLogFeature.alone, "switchToDone() totalCount : " + totalCount);
		int failCount = totalCount-successCount;
		// For example, 0 of 5 moved gives the fail title and hides the button; 5 of 5 gives the
		// all-moved text; 3 of 5 gives the partial text with 3 and 2. A total of 0 also lands in
		// the first branch.
		if (successCount == 0) {
            title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved_fail);
            content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_none, totalCount);
            mViewHolder.actionView.setVisibility(View.GONE);
        } else if (successCount == totalCount) {
        	 title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved);
             content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_all, successCount);
             mViewHolder.actionView.setVisibility(View.VISIBLE);
        } else {
        	 title = getString(R.string.photostrim_tag_video_result_card_video_move_progress_title_moved);
             content = getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moved_part, successCount, failCount);
             mViewHolder.actionView.setVisibility(View.VISIBLE);
        }
		mViewHolder.titleView.setText(title);
		mViewHolder.contentView.setText(HtmlUtil.fromHtml(content));
		mViewHolder.actionView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_moved);
		
	}
	
	public void switchToDoing2() {
		KLog.debug(KLog.KLogFeature.alone, "switchToDoing()");
		if(holder == null){
			KLog.debug(KLog.KLogFeature.alone, "switchToDoing() mViewHolder == null ");
			return;
		}
		// State must be 3 before the two updates below, because they call back into this method
		// whenever state differs from 3.
		state = 3; 
		MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
		mViewHolder.titleView.setText(R.string.photostrim_tag_video_result_card_video_move_progress_title_moving);
		updateCountAndSize2();
		// The starting percentage is read from engine setting 15.
		updateProgress(BackupEngineClient.getInstance().getSettingValue(15));
	}
	
	public void updateProgress(int progress) {
		if(holder == null){
			return;
		}
		// Any progress report moves the card into the moving state first, so titles match.
		if(state!=3){
			switchToDoing2();
		}
		MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
		// The value is shown with a percent sign, so 42 becomes "42%".
		String str = getString(R.string.photostrim_tag_video_result_card_video_move_progress_btn_action_moving, progress+"%");
		mViewHolder.actionView.setText(str);
	}
	
	public void updateCountAndSize2() {
		KLog.debug(KLog.KLogFeature.alone, "updateCountAndSize()");
		if(holder == null){
			return ;
		}
		if(state!=3){
			switchToDoing2();
		}
        MoveProgressHolder mViewHolder = (MoveProgressHolder)holder;
        String str = buildCountAndSizeText();
        mViewHolder.contentView.setText(HtmlUtil.fromHtml(str));
    }

	private String buildCountAndSizeText() {
		int successCount = BackupEngineClient.getInstance().getTypeCountFor();
        int clusterCount = BackupEngineClient.getInstance().getRetryCountFor();
        long successSize  = BackupEngineClient.getInstance().getFreeStorage();
        // Shows the item in progress, one past the completed count, clamped to the total: 3 done
        // of 10 gives "4/10", and 10 of 10 stays "10/10".
        successCount += 1;
        if(successCount > clusterCount) {
        	successCount = clusterCount;
        }
        String scstr = successCount + "/" + clusterCount;
        // The size shown comes from getFreeStorage, run through FileSizeFormatter.
        String successSizeStr = FileSizeFormatter.formatSize(successSize);
        KLog.debug(KLog.KLogFeature.alone, "updateCountAndSize() successCount : " + successCount);
        KLog.debug(KLog.KLogFeature.alone, "updateCountAndSize() successSizeStr : " + successSizeStr);
        return getString(R.string.photostrim_tag_video_result_card_video_move_progress_content_moving, scstr, successSizeStr);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.phototrim_tag_video_result_card_video_move_progress;
	}

	@Override
	protected CardViewHolder createHolder(View view){
		return new MoveProgressHolder(this,view);
	}
	@Override
	protected void bindHolder(CardViewHolder mViewHolder) {
		if(mViewHolder == null)
			return;
		
		// Binding wires the action button to this card's onClick, so clicks reach handleAction.
		KLog.debug(KLog.KLogFeature.alone, "onBindView()");
		((MoveProgressHolder)mViewHolder).actionView.setOnClickListener(this);
	}
	

	@Override
	public void onRecycle() {
		
	}

	public void onDetach() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the action button is handled; other ids do nothing.
		switch(v.getId()){
		case R.id.tv_action:
			if(listener!=null){
				listener.onAction(state);
			}
			handleAction();
			break;
		}
	}
	
	private void handleAction(){
		// States 1 and 2 start or resume the move, 3 opens the detail screen, and 4 calls
		// ActivityUtils.openCloudDetail with 15.
		switch(state){
		case 1:
		case 2:
			startOrResumeMove();
			break;
		case 3:
			openDetail();
			break;
		case 4:
			ActivityUtils.openCloudDetail(context,15,-1,true);
			break;
		}
	}
	private void openDetail(){
		Intent intent = new Intent(context,AsyncDetailActivity.class);
		context.startActivity(intent);
	}
	
	private void startOrResumeMove(){
		// The move starts only on a connection that is not mobile; no network and mobile network
		// both show the same toast.
		if(NetworkUtils.isNetworkAvailable(context)){
			if(!NetworkUtils.isMobileNetwork(context)){
				BackupEngineClient engineWrapper = BackupEngineClient.getInstance();
				// No queued task with a nonzero delta reruns the finished ones. Queued tasks are resumed.
				// No task and delta 0 does nothing.
				if(engineWrapper.getTaskCount() == 0 
						&& engineWrapper.getTaskDelta()!=0){
					engineWrapper.pauseTasks(false);
				}else if(engineWrapper.getTaskCount() != 0){
					engineWrapper.resumeTask(false);
				}
			}else{
				ToastUtils.showShortResource(context,R.string.photostrim_tag_video_result_card_video_move_progress_toast_no_wifi);
			}
		}else{
			ToastUtils.showShortResource(context,R.string.photostrim_tag_video_result_card_video_move_progress_toast_no_wifi);
		}
	}
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
