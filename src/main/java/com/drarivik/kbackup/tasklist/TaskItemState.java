/*
 * Tracks the progress display of one list group. The constructor reads that group's item from the
 * MainBottomFragment adapter, through the ItemCache owner. It seeds the type, the start and
 * current tip counts and the media flag from that item, and marks the state bound only when the
 * item exists. TaskListHandler later attaches the progress and count views and updates the values.
 * release stops the animator, drops the thumbnail and hides the progress view.
 */
package com.drarivik.kbackup.tasklist;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.ui.progress.HandlerProgress;
import com.drarivik.kbackup.ui.progress.ProgressAnimator;
import com.drarivik.kbackup.ui.widget.RoundProgress;

/**
 * 项目状态信息
 */
final class TaskItemState {
	final ItemCache owner;

	/**
	 * Start count that TaskListHandler scales by the share of progress still remaining for
	 * non-media types.
	 */
	public int statTipsValue = 0; //初始大小
	public int curTipsValue = 0;  //当前tips数字
	public int position;  
	public int itemId;
	public boolean isSpecial = false;

	public RoundProgress progressView = null;
	public TextView countView = null;// use to show count

	ProgressAnimator loader = null;
	HandlerProgress thumbnail = null;

	boolean isBound = false; //在listView中是否被绑定，如果未绑定进行过虑

	boolean isReleased = false; //已经释放
	public TaskItemState(ItemCache owner,int groupPosition) {
		this.owner = owner;
		position = groupPosition;
	    ListItem mItem = owner.owner.adapter.getItem(position);
        if( mItem != null ){
        	itemId  = mItem.type;
        	statTipsValue  = mItem.count;
        	curTipsValue = mItem.count;
        	isSpecial = BackupTypes.isMediaType(itemId);
        	isBound = true;
        }
       

	}

	public final void release() {
		// Does nothing for a state that was never bound or is already released, so a second
		// release changes nothing.
		if(isBound == false || isReleased == true) 
			return ;
		
		if(loader != null ) {
			loader.stop();
			loader = null;
		}
		
		if(thumbnail!= null){
			thumbnail=null;
			System.gc();
		}
		
		if(progressView != null){
			progressView.setVisibility(View.INVISIBLE);
		}
		
		isReleased = true;
	}
}
