/*
 * Backs a flat list of CloudItem rows, drawn in one of three ways chosen by the mode given at
 * construction. Modes 0 and 1 show cloud and phone counts with an arrow, and mode 2 shows restore
 * state with a checkbox. getView inflates or reuses a row, then hands its holder to the bind
 * method for the mode. Checking an item, through setItemChecked or the row's checkbox, updates its
 * checked flag and selectedCount in place and redraws. The checkbox path also notifies the
 * listener, saves the choice in CloudSelectionStore and sets the engine flag for that type. Items
 * are looked up by their type value, which also serves as the item id.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.anim.RotationAnimations;
import com.drarivik.kbackup.define.CloudSelectionStore;
import com.drarivik.kbackup.engine.KEngineWrapper;

import java.util.ArrayList;

public class CloudAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CloudItem> items;
	private int mode = 0;//列表模式，决定条目的显示方式
	/**
	 * Optional; it is called only from the checkbox click in restore mode.
	 */
	CloudItemListener listener;

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 *            上下文
	 * @param cloudItems
	 *            条目列表
	 * @param mMode
	 *            列表模式
	 */
	public CloudAdapter(Context mContext, ArrayList<CloudItem> cloudItems,
			int mMode) {
		context = mContext;
		items = cloudItems;
		mode = mMode;
	}

	public void setListener(CloudItemListener mListener) {
		listener = mListener;
	}

	public int getMode() {
		return mode;
	}

	public ArrayList<CloudItem> getItems() {
		return items;
	}

	/**
	 * Finds the item by type, not by position; an unknown id or a null list is ignored. Checking
	 * sets selectedCount to totalCount and unchecking sets it to 0, so any partial count is
	 * overwritten.
	 */
	public void setItemChecked(int id, boolean select) {
		if (items == null) {
			return;
		}

		CloudItem cloudItem = findItemById(id);
		if (cloudItem == null) {
			return;
		}

		cloudItem.checked = select;

		if (cloudItem.checked) {
			cloudItem.selectedCount = cloudItem.totalCount;
		} else {
			cloudItem.selectedCount = 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {

		CloudItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_list_item, null);
			holder = new CloudItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CloudItemHolder) convertView.getTag();
		}

		CloudItem item = (CloudItem) getItem(arg0);

		holder.iconView.setImageResource(item.iconRes);

		holder.titleText.setText(item.title);
		// A mode other than 0, 1 or 2 updates only the icon and title, leaving the rest of a
		// recycled row as the previous bind set it.
		switch (mode) {
		case 0:
			bindCloudState(holder, item);
			break;
		case 1:
			bindPhoneState(holder, item);
			break;
		case 2:
			bindRestoreState(holder, item);
			break;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item's type doubles as its id, which is also what setItemChecked and findItemById
		// match on.
		return ((CloudItem) getItem(position)).type;
	}

	/**
	 * Linear scan that returns the first item whose type matches, or null.
	 */
	private CloudItem findItemById(int id) {
		if (items == null) {
			return null;
		}

		int count = items.size();
		for (int i = 0; i < count; ++i) {
			CloudItem item = items.get(i);
			if (item.type == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Cloud view: the checkbox and the selection count are hidden, both counts are shown, and
	 * state decides the arrow.
	 */
	private void bindCloudState(CloudItemHolder holder, final CloudItem item) {

		holder.enabled = true;

		holder.infoLayout.setVisibility(View.VISIBLE);
		holder.checkBox.setVisibility(View.INVISIBLE);
		holder.statusIcon.setBackgroundResource(R.drawable.right_arrow);
		holder.detailLayout.setVisibility(View.VISIBLE);
		holder.phoneCountText.setVisibility(View.VISIBLE);
		holder.cloudCountText.setText(context.getString(R.string.cloud_item_cloud_num,
				item.cloudCount));
		holder.phoneCountText.setText(context.getString(R.string.cloud_item_phone_num,
				item.phoneCount));
		holder.countText.setVisibility(View.INVISIBLE);
		// Only state 1 hides the arrow; state 0 and every other state show it.
		switch(item.state){
			case 0:{
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			}
			case 1:{
				holder.statusIcon.setVisibility(View.INVISIBLE);
				break;
			}
			default:{
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Same layout as the cloud view, but the arrow shows whatever the item's state.
	 */
	private void bindPhoneState(CloudItemHolder holder, final CloudItem item) {
		holder.enabled = true;

		holder.infoLayout.setVisibility(View.VISIBLE);
		holder.statusIcon.setVisibility(View.VISIBLE);
		holder.checkBox.setVisibility(View.INVISIBLE);
		holder.statusIcon.setBackgroundResource(R.drawable.right_arrow);
		holder.detailLayout.setVisibility(View.VISIBLE);
		holder.phoneCountText.setVisibility(View.VISIBLE);
		holder.cloudCountText.setText(context.getString(R.string.cloud_item_cloud_num,
				item.cloudCount));
		holder.phoneCountText.setText(context.getString(R.string.cloud_item_phone_num,
				item.phoneCount));
		holder.countText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Restore view: the item's state picks between running, finished, waiting and selection
	 * layouts. A shared tail then sets the checkbox, the count text and the click handler.
	 */
	private void bindRestoreState(CloudItemHolder holder, final CloudItem item) {

		// Mirrors the item here, while the cloud and phone views always set it true.
		holder.enabled = item.enabled;

		switch (item.state) {
		// State 3 shows the running icon spinning, with progress. State 6 uses the same icon and
		// progress but with no spin. State 5 shows the finish icon with a full bar.
		case 3: {
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(item.progress);
			holder.statusIcon.setImageResource(R.drawable.restore_running);

			RotationAnimations ra = RotationAnimations.getInstance();
			holder.statusIcon.startAnimation(ra.createRotateAnimation(0.0f, 360.0f));
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.GONE);
			break;
		}
		case 5: {
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			// A recycled view may still carry the spin started for state 3, so it is cleared
			// before showing the finished icon.
			holder.statusIcon.clearAnimation();
			holder.statusIcon.setImageResource(R.drawable.restore_finish);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(100f);
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.GONE);
			break;
		}
		case 4: {
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(R.drawable.restore_wait);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.GONE);
			break;
		}
		// In state 2, enabled items show the checkbox. Disabled ones hide it and show a status
		// message in the cloud count text instead.
		case 2: {
			holder.statusLayout.setVisibility(View.INVISIBLE);
			if (item.enabled == false) {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.phoneCountText.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.VISIBLE);
				setStatusMessage(item.type, holder.cloudCountText);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.infoLayout.setVisibility(View.GONE);
			}
			break;
		}
		// States 0 and 1 show the info block. A disabled item hides the phone count and puts a
		// status message in the cloud count text.
		case 0:
		case 1: {
			holder.statusLayout.setVisibility(View.INVISIBLE);
			holder.statusIcon.setImageResource(R.drawable.restore_wait);
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.VISIBLE);
			if (item.enabled == false) {
				holder.phoneCountText.setVisibility(View.GONE);
				setStatusMessage(item.type, holder.cloudCountText);
			} else {
				holder.phoneCountText.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 6: {
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(item.progress);
			holder.statusIcon.setImageResource(R.drawable.restore_running);
			RotationAnimations.getInstance();
			holder.statusIcon.clearAnimation();
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.infoLayout.setVisibility(View.GONE);
			break;
		}
		}

		holder.detailLayout.setVisibility(View.GONE);
		holder.checkBox.setChecked(item.checked);
		holder.countText.setVisibility(View.VISIBLE);
		// Disabled items show just the total, e.g. "(12)". Enabled ones show selected over total,
		// e.g. "(12/12)" when checked and "(0/12)" after unchecking.
		if (item.enabled == false) {
			holder.countText.setText("(" + item.totalCount + ")");
		} else {
			holder.countText.setText("(" + item.selectedCount + "/" + item.totalCount + ")");
		}

		final CheckBox checkBox = holder.checkBox;
		// A new listener is set on every bind, so it refers to the item now shown in this recycled
		// row.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself by the time onClick runs, so its new
				// state is copied into the item.
				item.checked = checkBox.isChecked();
				if (listener != null) {
					listener.onItemCheckChanged(item);
				}

				CloudSelectionStore.saveChecked(item.type, item.checked);

				KEngineWrapper engine = KEngineWrapper.getInstance();
				// selectedCount changes only when an engine instance exists, but the list redraws
				// either way.
				if (engine != null) {
					engine.setFlagByType(item.type, item.checked);

					if (item.checked) {
						item.selectedCount = item.totalCount;
					} else {
						item.selectedCount = 0;
					}
				}
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Type 4 gets the calendar-login notice, and types 7, 9 and 10 the restore-not-supported
	 * notice. Any other type clears the text, so a recycled row shows no stale message.
	 */
	public void setStatusMessage(int type, TextView textView) {
		switch (type) {
		case 4: {
			textView.setText(R.string.notice_calendar_not_login);
			break;
		}
		case 7:
		case 9:
		case 10: {
			textView.setText(R.string.notice_restore_not_supported);
			break;
		}
		default: {
			textView.setText("");
			break;
		}
		}
	}
}
