/*
 * Handles UI-thread messages for the MainBottomFragment list. For a progress message it finds the
 * group's TaskItemState in the fragment's ItemCache and rebinds it to the row's current views. It
 * then sets the ring progress, recomputes the count tip and writes count and progress back into
 * the adapter item. The other codes redraw the adapter, pass a refresh to the fragment's
 * dataLoader, or start a group's item ticker.
 */
package com.drarivik.kbackup.tasklist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.adapter.ItemViewHolder;
import com.drarivik.kbackup.adapter.ListItem;

/** 
 * 
 * 任务列表消息处理
 * 
 */
public final class TaskListHandler extends Handler {

	/**
	 * Fragment whose animationHelper, adapter, dataLoader and startItemTicker this handler uses.
	 */
	final MainBottomFragment owner;

	public TaskListHandler( MainBottomFragment owner ) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage( Message msg ) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 10004: //引擎通知进度消息
			if (msg.obj != null) {
				    
				// obj must be a Float, treated as a percentage below, and arg2 is the group key
				// used in ItemCache.items.
				float curProgress = (Float)msg.obj; //当前进度
				int iGroupId = msg.arg2;       //ListView group 所在索引

				ItemCache owner = this.owner.animationHelper;

				if (owner.items == null)
					break;

				TaskItemState item = owner.items.get(iGroupId);
				if (item == null)
					break;

				//重新对图标滚动更新绑定
				ItemViewHolder mViewHolder = item.owner.owner.getItemViewHolder(item.position);
				if(mViewHolder!=null) {
					// The stored views are replaced whenever the holder now showing this position
					// has a different progress view, so updates reach the views on screen.
					if (mViewHolder.progressView != item.progressView) {
						item.progressView = mViewHolder.progressView;
						item.countView = mViewHolder.tipsText;
						item.progressView.setVisibility(View.VISIBLE);
					}

				} else {
					// With no holder for the position, the message is dropped and the adapter item
					// is left as it was.
					break;
				}
				
				//如果未绑定或者已经清除数据,则直接退出.
				if(item.isBound == false || item.isReleased == true) 
					break;
				

				if (item.progressView != null)
					item.progressView.setProgress(curProgress);

				// 有进度 自动设置正确的tips进度信息
				int nNewTipsNum = 0;
				//Tips
				if (item.countView != null) {

					if (item.isSpecial) {// 特殊类型更新具体的数值
						// Media types show the engine's setting flag for the type instead of a
						// scaled count.
						nNewTipsNum = item.owner.owner.engine.getSettingFlag(item.itemId);

					} else {
						// Other types scale the start count by the remaining share and round above
						// .5 up: start 10 at 33 percent gives 10 × 0.67 = 6.7, truncated to 6,
						// then raised to 7.
						double tmp = item.statTipsValue
								* ((100.0f - curProgress) / 100.0);
						nNewTipsNum = (int) tmp;
						if (tmp - nNewTipsNum > 0.5)
							nNewTipsNum++;

						// A negative result needs progress above 100; it falls back to the current
						// tip, or 0 if that is not positive, and is logged.
						if (nNewTipsNum < 0) {
							nNewTipsNum = item.curTipsValue > 0 ? item.curTipsValue
									: 0;

							KLog.error(
									KLogFeature.alone,
									String.format(
											"规避tips数字小于0 的情况(Id:%s|StattTipsVal;%s|curProgress:%s)",
											item.itemId, item.statTipsValue,
											curProgress));
						}
					}

					if (nNewTipsNum < 0 ) 
						nNewTipsNum = 0;
					
					// A zero is shown as 1, e.g. progress 100 on a start count of 10 gives 0 and
					// the tip reads 1.
					if(nNewTipsNum==0)
						nNewTipsNum=1;
					
					// The text is set only when the number changes.
					if(item.curTipsValue != nNewTipsNum){
						item.curTipsValue = nNewTipsNum;
						item.countView.setText(nNewTipsNum + "");
					}
				}

				// Written back even when there is no count view, in which case the count stored is
				// 0.
				ListItem mlistItem = item.owner.owner.adapter.getItem(item.position);
				mlistItem.count = nNewTipsNum;
				// Progress is truncated to an int, e.g. 45.9 is stored as 45.
				mlistItem.progress = (int)curProgress;
			}
			break;

		case 19015:
			this.owner.adapter.notifyDataSetChanged();
			break;
		case 14004:
			// A refresh message is ignored while the fragment has no dataLoader.
			if (owner.dataLoader != null) {
				owner.dataLoader.onRefresh();
			}

			break;
		case 19018:
			// Posted by pressItem 300 ms after the press: the pressed item's ticker starts.
			int groupIndex = msg.arg1;
			owner.startItemTicker(groupIndex);
			break;
		}
	}
}
