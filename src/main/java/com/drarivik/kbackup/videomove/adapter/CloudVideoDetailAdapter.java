/*
 * Renders the cloud video detail list. Each group header shows its date and, in edit mode, a
 * checkbox plus a selected/total count. Each child row hosts a grid backed by a new
 * VideoGridViewAdapter for that row's three-video slice. The adapter registers itself as the grid
 * adapters' listener, so a cell toggle refreshes the whole list and is passed on to its own
 * SelectionListener. setEditModeAndNotify switches both the headers and the grids between browsing
 * and selecting.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.videomove.CheckBoxHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudVideoDetailAdapter extends BaseCloudVideoDetailAdapter
		implements SelectionListener2 {

	public CloudVideoDetailAdapter(Context context,
			List<? extends VideoDateGroup> mVideoGroups) {
		super(context, mVideoGroups);
	}

	/**
	 * Returns null when no context is set; otherwise inflates the layout without a parent view.
	 */
	private View inflateView(int resId) {
		View view = null;
		if (context != null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(resId, null);
		}
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = inflateView(R.layout.video_detail_list_group);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		bindGroupView(holder, groupPosition);
		return convertView;
	}

	private void bindGroupView(final GroupViewHolder holder, final int groupPosition) {
		if (holder == null) {
			return;
		}
		// Leaves the holder untouched when there are no groups or this group has no videos.
		if (CollectionUtils.isCollectionEmpty(groups)) {
			return;
		}
		if (CollectionUtils.isCollectionEmpty(groups.get(groupPosition).videos)) {
			return;
		}
		final List<Video> videos = groups.get(groupPosition).videos;
		String date = formatDate(groups.get(groupPosition).date);

		// set title
		holder.dateText.setText(date);

		// set check
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Example: 2 of 5 selected gives the count text "2/5", and CheckBoxHelper receives
			// both numbers to set the checkbox look.
			int selectedCount = getGroupSelectedCount(groupPosition);
			int videoCount = getGroupVideoCount(groupPosition);
			CheckBoxHelper.setItemCheckBox(context, holder.checkBox,
					selectedCount, videoCount);
			holder.countText.setText(selectedCount + "/" + videoCount);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled by the time onClick runs, so its new
					// checked state is applied to every video in the group.
					boolean isChecked = holder.checkBox.isChecked();
					setGroupSelected(groupPosition, isChecked);
					notifyDataSetChanged();
					if (listener != null) {
						listener.onSelectionChanged();
					}
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Outside edit mode the count shows only the group size, such as "5".
			holder.countText.setText(videos.size() + "");
		}
	}

	/**
	 * Empty string for a null date; otherwise the full month name, two-digit day and four-digit
	 * year joined by commas.
	 */
	private String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		// The month name follows the language chosen in the settings.
		SimpleDateFormat format = new SimpleDateFormat("MMMM,dd,yyyy",
				new Locale(BackupSettings.getInstance(context).loadLocale(context).getLanguage()));
		String date_str = format.format(date);
		return date_str;
	}

	/**
	 * Refreshes only when the mode actually changes, unlike setEditMode in the base class, which
	 * never refreshes.
	 */
	public void setEditModeAndNotify(boolean editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = inflateView(R.layout.video_detail_list_item);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		bindGridView(holder, groupPosition, childPosition);
		return convertView;
	}

	private void bindGridView(ChildViewHolder holder, int groupPosition,
			int childPosition) {
		if (holder == null) {
			return;
		}
		if (CollectionUtils.isCollectionEmpty(groups)) {
			return;
		}
		if (groups.get(groupPosition) == null) {
			return;
		}
		List<Video> videos = groups.get(groupPosition).videos;
		if (CollectionUtils.isCollectionEmpty(videos)) {
			return;
		}
		// A new grid adapter is built on every bind, so each recycled row picks up the current
		// edit mode and its own slice.
		VideoGridViewAdapter adapter = new VideoGridViewAdapter(this.context,
				getPageVideos(groups.get(groupPosition).videos, childPosition),
				editMode);
		adapter.setListener(this);
		holder.gridView.setAdapter(adapter);
	}
	
	/**
	 * Called by the grid adapters after a cell toggle; redraws so the header counts update, then
	 * forwards the change to the outer listener.
	 */
	@Override
	public void onSelectionChanged() {
		notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

}
