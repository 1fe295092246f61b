/*
 * Shows how much free storage space the user has earned from missions and lists each mission with
 * its reward and whether it is done. onCreate binds the views and asks a MissionWorker for the
 * mission list. refreshMissions caches that list, recomputes the space totals, saves the done
 * flags to BackupPrefs and rebuilds the bottom rows. A finished invite (the result of request 100)
 * goes through applyCompleteInfo. A finished share makes reloadMissions fetch the list again. The
 * totals and done flags are sent to the status reporter in onDestroy.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.FreeSpaceClickReporter;
import com.drarivik.kbackup.BmKInfoc.FreeSpaceStatusReporter;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.mission.MissionProgress;
import com.drarivik.kbackup.mission.MissionTransfer.MissionCompleteInfo;
import com.drarivik.kbackup.mission.MissionWorker;
import com.drarivik.kbackup.net.FacebookShareHelper;
import com.drarivik.kbackup.net.ShareCompleteListener;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.Collections;
import java.util.List;

/**
 * 功能：活动任务主界面，用于显示各种获得免费空间的方式
 */
public class MissionActivity extends BaseActivity {

    private ViewGroup rootLayout;

    //界面的顶部布局下各种View
    private TextView largeSpaceText;
    private TextView smallSpaceText;
    private ImageView medalImage;
    private ProgressBar progressBar;
    private TextView freeSpaceText;
    private ImageView freeSpaceDoneIcon;

    //界面底部ViewGroup
    private ViewGroup bottomLayout;
    private View inviteFriendsLayout;
    private View threeHundredLayout;
    private View sevenHundredLayout;

    private Button facebookShareButton;
    private FacebookShareHelper networkHelper;

    private Button inviteButton = null;

    /**
     * Shown while the mission list loads. refreshMissions dismisses it on both its non-empty and
     * its empty path, and showNetError reuses it for the no-network message.
     */
    private LoadingDialog progressDialog = null;
    private MissionMessageHandler missionCallback = null;
    private MissionWorker missionLoader = null;
    /**
     * Sorted list with every missionId 1 entry removed. It is null until a non-empty list arrives,
     * and refreshMissions sets it back to null when it gets an empty or null list.
     */
    private List<MissionProgress> missions = null;//跟服务端同步之后缓存在本地
    /**
     * Sum of totalQuota over unfinished missions plus addQuota over finished ones. For example, a
     * finished mission with addQuota 300 and an unfinished one with totalQuota 700 give 1000.
     */
    private long highestSpace = 0;//可获得的最大空间数
    /**
     * Sum of addQuota over every cached mission. A value above zero counts as space earned, and
     * that switches the header texts, the medal and the done icon.
     */
    private long totalSpace = 0;// 任务总加成空间
    /**
     * Reward of the mission just completed, taken from MissionCompleteInfo and handed to the
     * prompt dialog.
     */
    private long completeSpace = 0;//本次完成时加成的空间
    /**
     * Sum of totalQuota over unfinished missions only; in the example above for highestSpace this
     * is 700.
     */
    private long moreFreeSpace = 0;// 还可获得的最大空间数

    //-------------任务完成提示弹出框
    private BackupPromptDialogFragment dialogFragment = null;

    /**
     * These three flags are copied from the mission list in refreshMissions and sent to
     * FreeSpaceStatusReporter in onDestroy. They stay false if no list was ever loaded.
     */
    private boolean inviteDone = false;
    private boolean sevenHundredDone = false;
    private boolean threeHundredDone = false;
    
    private TextView inviteSubText;
    private TextView threeHundredSubText;
    private TextView sevenHundredSubText;
    
    private ImageView inviteDoneIcon;
    private ImageView threeHundredDoneIcon;
    private ImageView sevenHundredDoneIcon;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mission);
        
        //新建一个分享帮助类并进行初始化
        networkHelper = new FacebookShareHelper(this);
        // The share helper is tied to the root view and to syncListener, so a completed share
        // reloads the missions.
        networkHelper.init(savedInstanceState, findViewById(R.id.root_view));
        networkHelper.setShareListener(syncListener);
        
        //设置免费空间统计Activity来源
        int sourceActivity = getIntent().getIntExtra("extra_key_from_activity", 0);
        // Only source values 1 and 2 reach the status reporter. A missing extra reads as 0 and
        // leaves the source unset.
        if( sourceActivity == 1 ){
        	FreeSpaceStatusReporter.getInstance().setSource( (byte)1 );
        }else if( sourceActivity == 2 ){
        	FreeSpaceStatusReporter.getInstance().setSource( (byte)2 );
        }

        rootLayout = (ViewGroup) findViewById(R.id.root_view);

        //--- 设置title相关逻辑 -----------------------------------------------------------------------------
        findViewById(R.id.custom_title_layout_left).setOnClickListener(clickListener);

        TextView txtviewTitle = (TextView) findViewById(R.id.custom_title_label);
        txtviewTitle.setOnClickListener(clickListener);
        txtviewTitle.setText(R.string.facebook_text_acquire_free_space);

        //--- 界面顶部部分涉及的View ---------------------------------------------------------------------------------
        largeSpaceText = (TextView) findViewById(R.id.content_large_tv);
        // highestSpace is still 0 at this point, so the header shows the zero amount until
        // refreshMissions rewrites it.
        largeSpaceText.setText(String.format(getString(R.string.facebook_text_highest_acquire_space), SizeFormatter.formatMegabytes(highestSpace)));

        smallSpaceText = (TextView) findViewById(R.id.content_small_tv);
        medalImage = (ImageView) findViewById(R.id.medal_iv);
        progressBar = (ProgressBar) findViewById(R.id.content_progressbar);
        freeSpaceText = (TextView) findViewById(R.id.tv_show_space);
        freeSpaceDoneIcon = (ImageView) findViewById(R.id.iv_get_free_space_done_state);

        //--- 界面底部的view
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_viewgroup);
        inviteFriendsLayout = findViewById(R.id.invite_friends_layout);
        threeHundredLayout = findViewById(R.id.three_handred_layout);
        sevenHundredLayout = findViewById(R.id.sevent_handred_layout);

        inviteButton = (Button) findViewById(R.id.btn_invite_friends);
        inviteButton.setOnClickListener(clickListener);
        facebookShareButton = (Button) findViewById(R.id.facebook_share_button);

        //--- 加载进度对话框 ----------------------------------------------------------------------------------
        progressDialog = new LoadingDialog(this);

        //--- 初始化弹出的对话框 -----------------------------------------------------------------------------------------
        dialogFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        
        //获取Item中的TextView
        inviteSubText = (TextView)findViewById(R.id.tv_invite_friends_sub_content);
        threeHundredSubText = (TextView)findViewById(R.id.tv_get_three_handred_space_sub_content);
        sevenHundredSubText = (TextView)findViewById(R.id.tv_get_sevent_handred_space_sub_content);
        
        //设置完成的ImageView
        inviteDoneIcon = (ImageView)findViewById(R.id.iv_invite_friends_done_state);
        threeHundredDoneIcon = (ImageView)findViewById(R.id.iv_get_three_handred_space_done_state);
        sevenHundredDoneIcon = (ImageView)findViewById(R.id.iv_get_sevent_handred_space_done_state);
        
        //--- 初始化任务信息 ----------------------------------------------------------------------------------------
        progressDialog.show(1, "");
        // The loading dialog is raised before the request starts and stays up until
        // refreshMissions dismisses it.
        missionCallback = new MissionMessageHandler(this, (byte) 0);
        missionLoader = new MissionWorker(missionCallback);
        missionLoader.fetchMissionList();

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the share helper first, whatever its request code, before the
        // invite result is checked.
        super.onActivityResult(requestCode, resultCode, data);
        
        //Facebook的onActivityResult
        networkHelper.onActivityResult(requestCode, resultCode, data);
        
        // Request 100 is the InviteFriendActivity started from clickListener. Only a RESULT_OK
        // carrying a MissionCompleteInfo extra updates the missions.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            MissionCompleteInfo info = data.getParcelableExtra("mission_complete_info");
            if (info != null) {
                applyCompleteInfo(info);
            }
        }
    }
    
    protected void onResume() {
        super.onResume();
        networkHelper.onResume();
    }

    protected void onPause() {
        super.onPause();
        networkHelper.onPause();
    }

    /**
     * The reported size is totalSpace divided by 1024 twice with integer truncation, so 314572800
     * reports as 300 and 1048575 as 0. A zero or negative total reports 0. The report is sent
     * before super.onDestroy and before the share helper is torn down.
     */
    protected void onDestroy() {
        //统计返回时奖励的空间大小
    	long stats_size = 0;
    	if( totalSpace > 0 ){
    		stats_size = totalSpace / 1024 / 1024;
    	}
    	FreeSpaceStatusReporter.getInstance().setSize( stats_size );
    	FreeSpaceStatusReporter.getInstance().setInviteDone( inviteDone );
    	FreeSpaceStatusReporter.getInstance().setClickDone( threeHundredDone );
    	FreeSpaceStatusReporter.getInstance().setLikeDone( sevenHundredDone );
    	FreeSpaceStatusReporter.getInstance().report();
    			
        super.onDestroy();
        
        networkHelper.onDestroy();
    }
    
    //服务器同步任务完成
    void applyCompleteInfo(MissionCompleteInfo info) {
        // Marks the cached mission whose id matches as complete, with the server's added quota and
        // the current time. It also stores the account's new quota and free size in UserInfo and
        // broadcasts the change. If there is no cached list or no matching id, only completeSpace
        // changes before the refresh.
        int id = info.missionId;
        if (missions != null) {
            for (MissionProgress progress : missions) {
                if (id == progress.missionId) {
                    progress.addQuota = info.addQuota;
                    progress.complete = 1;
                    progress.completeTime = System.currentTimeMillis();

                    //更新用户信息（空间大小)
                    UserInfo userInfo = UserInfo.getInstance(this);
                    userInfo.setSpaceQuota(info.spaceQuota);
                    userInfo.setSpaceLeftSize(info.spaceLeftSize);

                    sendBroadcast(new Intent("action_user_user_info_change"));
                }
            }
        }
        completeSpace = info.addQuota;//本次完成时加成的空间

        // The refresh must run before the bundle is built, because it recomputes moreFreeSpace
        // without the mission just marked complete. If missions is null, the refresh only
        // dismisses the loading dialog and moreFreeSpace keeps its old value.
        refreshMissions(missions);

        Bundle bundle = new Bundle();
        bundle.putLong("bundle_key_complete_space", completeSpace);
        bundle.putLong("bundle_key_more_free_space", moreFreeSpace);
        dialogFragment.showWithArgs(1045, bundle);
    }

    //刷新任务列表
    void refreshMissions(List<MissionProgress> mList) {

        // A null or empty list clears the cache instead of keeping the previous one.
        if (mList != null && !mList.isEmpty()) {
            // Walking backwards lets remove(i) run without skipping the element that shifts into
            // slot i.
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).missionId == 1) {
                    mList.remove(i);
                }
            }

            missions = mList;
            // MissionComparator fixes the order in which updateBottomViews appends the rows, so it
            // decides their order on screen.
            Collections.sort(missions, new MissionComparator(this));

            //设置本地是否已完成任务
            List<MissionProgress> progressList = missions;
            BackupPrefs prefs = BackupPrefs.getInstance( this );
            
            // For ids 1, 2 and 3 the complete flag is mirrored into a field and into BackupPrefs;
            // other ids are ignored.
            boolean isComplete = false;
            for(MissionProgress progress : progressList){
            	isComplete = (progress.complete == 1);
            	switch(progress.missionId){
            		case 1:
            			//三百界面
            			threeHundredDone = isComplete;
            			prefs.setMissionCompleteFacebookLike( isComplete );
            		break;
            		case 2:
            			//七百界面
            			sevenHundredDone = isComplete;
            			prefs.setMissionCompleteFacebookShare( isComplete );
            		break;
            		case 3:
            			//Invite
            			inviteDone = isComplete;
            			prefs.setMissionCompleteInviteFriend( isComplete );
            		break;
            	}
            }

            //计算任务增加的总空间,最高可获得空间，还可获得的免费空间
            highestSpace = 0;
            // The three totals are reset and rebuilt from the whole list on every refresh, so
            // repeated calls do not pile up.
            totalSpace = 0; // 已经获得的空间。
            moreFreeSpace = 0;
            for (MissionProgress progress : mList) {

                totalSpace += progress.addQuota;
                if (progress.complete == 0) {
                    highestSpace += progress.totalQuota;
                    moreFreeSpace += progress.totalQuota;
                } else {
                    highestSpace += progress.addQuota;
                }
            }

            if (missions != null) {
                //图片是否可见标签
                int visibleTag = hasAcquiredSpace() ? View.VISIBLE : View.GONE;
                // The medal and the small text appear only once totalSpace is above zero.
                medalImage.setVisibility(visibleTag);
                smallSpaceText.setVisibility(visibleTag);

                //设置界面顶部需要的总空间显示。
                String largeSpace = hasAcquiredSpace() ? String.format(getString(R.string.facebook_text_acquire_space_total), SizeFormatter.formatMegabytes(totalSpace)) : String.format(getString(R.string.facebook_text_highest_acquire_space), SizeFormatter.formatMegabytes(highestSpace));
                // With earned space the header shows the earned total; without it, it shows the
                // highest amount that can be reached.
                largeSpaceText.setText(largeSpace);

                // Joins the earned and the highest amount with a slash. Either side falls back to
                // the literal 0MB when its value is not above zero.
                String spaceTextContent = (hasAcquiredSpace() ? SizeFormatter.formatMegabytes(totalSpace) : "0MB") + "/"
                        + ( (( highestSpace > 0 ) ? 1 : 0) != 0 ? SizeFormatter.formatMegabytes(highestSpace) : "0MB");
                freeSpaceText.setText(spaceTextContent);

                //设置空间状态图片
                freeSpaceDoneIcon.setImageResource((hasAcquiredSpace()) ? R.drawable.ic_get_free_space_finish : R.drawable.ic_get_free_space_unfinish);

                //设置界面的进度条,给pregressbar设置要显示的总进度，以及当前完成的进度
                float percent = PercentCalculator.calculatePercent(totalSpace, highestSpace);
                // Progress is the percent of highestSpace already earned. The int cast drops any
                // fraction, so 33.3 shows as 33.
                progressBar.setProgress((int) percent);

                //先把底部item从viewgroup里面先移除掉
                removeFromParent(inviteFriendsLayout);
                // All three rows are detached first because addView throws for a view that still
                // has a parent, and this refresh can run more than once.
                removeFromParent(threeHundredLayout);
                removeFromParent(sevenHundredLayout);
                
                // Rows are re-added only for missions that are still in the list. A row whose
                // mission is absent stays detached.
                updateBottomViews();
                
            }

            progressDialog.dismiss();
        } else {
            missions = null;
            progressDialog.dismiss();
        }
    }

    /**
     * 重新加载任务
     */
    protected final void reloadMissions() {
        // Called after a share completes. It raises the loading dialog and asks the worker to load
        // the missions again, so the screen stays blocked until refreshMissions dismisses the
        // dialog.
        progressDialog.show(1, "");
        missionLoader.runMissionTask(2);
    }

    @Override
    public final void onDialogCancel(int tag, Bundle bundle) {
        super.onDialogCancel(tag, bundle);
        dialogFragment.dismiss();
    }

    public final void showNetError() {
        progressDialog.show(4, R.string.delete_net_err_alert_title);//no network
    }

    /**
     * 判断是否获得空间
     *
     * @return
     */
    private boolean hasAcquiredSpace() {
        return totalSpace > 0;
    }

    /**
     * 功能：把View从父view中删除
     *
     * @param view
     */
    private static void removeFromParent(View view) {
        // Does nothing for a null view or one without a parent, so it can be called on rows that
        // were never attached.
        if (view != null) {

            ViewGroup viewGroup = (ViewGroup) view.getParent();

            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
    }
    
    /*
     * 根据任务是否完成，重新更新底部3个条目所需的图标和描述
     */
    private void updateBottomViews(){
    	// Appends one row per mission in list order. The done icon is shown only when the mission
    	// is complete, the subtitle comes from updateSubText, and only ids 3 and 2 also get a
    	// button update.
    	if( missions != null ){
    		boolean isComplete = false;
    		MissionProgress progress;
    		for (int i = 0; i < missions.size(); i++) {
                progress = missions.get(i);
                isComplete = progress.complete == 1;
                switch (progress.missionId) {
                    case 3://邀请朋友
                    	// Each addView gets its own new LayoutParams from
                    	// createBottomLayoutParams.
                    	bottomLayout.addView(inviteFriendsLayout, createBottomLayoutParams());
                    	inviteFriendsLayout.setVisibility(View.VISIBLE);
                    	inviteDoneIcon.setVisibility( isComplete ? View.VISIBLE : View.GONE );
                    	updateSubText((TextView)inviteSubText, progress);
                    	updateButtonState(inviteButton, isComplete);
                        break;

                    case 1:
                    	threeHundredLayout.setVisibility(View.VISIBLE);
                    	bottomLayout.addView(threeHundredLayout, createBottomLayoutParams());
                    	threeHundredDoneIcon.setVisibility( isComplete ? View.VISIBLE : View.GONE );
                    	updateSubText((TextView)threeHundredSubText, progress);
                        break;

                    case 2:
                    	sevenHundredLayout.setVisibility(View.VISIBLE);
                    	bottomLayout.addView(sevenHundredLayout, createBottomLayoutParams());
                    	sevenHundredDoneIcon.setVisibility( isComplete ? View.VISIBLE : View.GONE );
                    	// The share button is disabled on completion. updateButtonState below then
                    	// also applies the finished text and color, or re-enables the button when
                    	// the share is not done.
                    	facebookShareButton.setEnabled( !isComplete );
                    	updateSubText((TextView)sevenHundredSubText, progress);
                    	updateButtonState(facebookShareButton, isComplete);

                    	//如果任务已经完成，要去掉Facebook标识
                    	if( isComplete ){
                    		// Clearing every compound drawable removes the icon beside the button
                    		// text once the share is done.
                    		facebookShareButton.setCompoundDrawables(null, null, null, null);
                    	}
                        break;
                }
            }
    	}
    }
    
    /**
     * 功能：根据当前任务的完成状态，更新任务底部按钮的样式，灰色来显示已经完成的样式
     *
     * @param isComplete
     */
    private void updateButtonState(Button button, boolean isComplete) {
        // Only the completed branch changes the text and color. The other branch just enables the
        // button, so one already shown as finished keeps its finished text and color.
        if (isComplete) {
            button.setText(R.string.facebook_finish_btn);
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.mission_activity_done_btn_txt_color));
        } else {
            button.setEnabled(true);
        }
    }
    
    /**
     * 功能：更新子描述里面的文本信息
     *
     * @param textView
     * @param progress
     */
    private void updateSubText(TextView textView, MissionProgress progress) {
        // Completed missions show their added quota in green. Unfinished ones show totalQuota in
        // gray, with the size string colored blue through SpanUtils. Mission 3 uses the
        // highest-acquire string instead of the plain get-space one.
        if (textView != null && progress != null) {
            boolean isComplete = (progress.complete == 1);
            if (isComplete) {
                long tmpSpace = progress.addQuota;
                if (textView != null) {
                    String txt = getString(R.string.mission_got_space, SizeFormatter.formatMegabytes(tmpSpace));
                    textView.setTextColor(getResources().getColor(R.color.mission_activity_green));
                    textView.setText(txt);
                }

            } else {
                if (textView != null) {
                    String totalSpaceStr = SizeFormatter.formatMegabytes(progress.totalQuota);
                    String txt = getString(R.string.mission_get_space, totalSpaceStr);

                    if (progress.missionId == 3) {
                        txt = getString(R.string.facebook_text_highest_acquire_space, totalSpaceStr);
                    }

                    textView.setTextColor(getResources().getColor(R.color.mission_activity_gray));
                    textView.setText(SpanUtils.setColorSpan(txt, totalSpaceStr, getResources().getColor(R.color.mission_activity_bule)));
                }
            }
        }
    }
    
    /**
     * 创建底部条目的LayoutParams
     *
     * @return
     */
    private LinearLayout.LayoutParams createBottomLayoutParams() {

        // Height and margins come from dimension resources, and the int casts truncate them to
        // whole pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.activity_mission_bottom_view_height));
        lp.topMargin = (int) getResources().getDimension(R.dimen.activity_mission_bottom_view_top_margin);
        lp.leftMargin = (int) getResources().getDimension(R.dimen.activity_mission_bottom_view_left_or_right_margin);
        lp.rightMargin = (int) getResources().getDimension(R.dimen.activity_mission_bottom_view_left_or_right_margin);
        return lp;
    }
    
    /**
     * Tapping the title label or its left area closes the screen. The invite button opens
     * InviteFriendActivity for a result under request 100 and logs the click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {

            int id = v.getId();
            switch (id) {

                case R.id.custom_title_label://点任务文字
                case R.id.custom_title_layout_left://点叉叉 返回按钮
                    finish();
                    break;

                case R.id.btn_invite_friends://邀请好友按钮
                    Intent intent = new Intent(MissionActivity.this, InviteFriendActivity.class);
                    startActivityForResult(intent, 100);
                    FreeSpaceClickReporter.getInstance();
                    FreeSpaceClickReporter.reportClickButton((byte) 1);
                    break;
            }
        }
    };
    
    /**
     * A completed share reloads the mission list from the worker rather than changing the cached
     * list here.
     */
    ShareCompleteListener syncListener = new ShareCompleteListener(){

		@Override
		public void onShareComplete(){
			reloadMissions();
		}
    };
}
