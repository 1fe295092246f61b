/*
 * Binds dated video groups to views. A group row shows the date, a count and, in edit mode, a
 * check box for the whole group. Each child row fills a grid with a new VideoListAdapter for its
 * slice of up to three videos. Changes inside a grid come back through onSelectionChanged, and
 * group box clicks write states through setGroupSelected; both refresh the list and pass the event
 * on to the outer listener.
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

public final class VideoDetailAdapter extends BaseVideoGroupAdapter implements
		SelectionListener2 {
	public VideoDetailAdapter(Context context,
			List<? extends VideoDateGroup> groups) {
		super(context, groups);
	}

	@Override
	public void onSelectionChanged() {
		// Refreshing first redraws group counts and boxes before the outer listener reads the new
		// selection.
		notifyDataSetChanged();

		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	@Override
	public final View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = null;
		ChildViewHolder holder = null;
		if (convertView == null) {
			// Recycled rows already carry their holder as the tag, so only new rows are inflated
			// and looked up.
			view = inflateView(R.layout.video_detail_list_item);
			holder = new ChildViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildViewHolder) convertView.getTag();
		}
		if (holder != null && !CollectionUtils.isCollectionEmpty(groups)
				&& groups.get(groupPosition) != null
				&& !CollectionUtils.isCollectionEmpty(groups.get(groupPosition).videos)) {
			List<Video> videos = getVideoPage(groups.get(groupPosition).videos,
					childPosition);
			// A new adapter on every bind makes the grid show this row's current page and edit
			// mode.
			VideoListAdapter adapter = new VideoListAdapter(context, videos,
					editable);
			// Routes toggles inside the grid back to onSelectionChanged.
			adapter.setListener(this);
			holder.gridView.setAdapter(adapter);
		}
		return view;
	}

	public final void updateEditable(boolean editable) {
		// Refreshes only when the mode actually changes.
		if (this.editable != editable) {
			this.editable = editable;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final View getGroupView(final int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		GroupViewHolder holder = null;

		if (null == convertView) {
			view = (View) inflateView(R.layout.video_detail_list_group);
			holder = new GroupViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupViewHolder) convertView.getTag();
		}

		if (holder != null && !CollectionUtils.isCollectionEmpty(groups)
				&& !CollectionUtils.isCollectionEmpty(groups.get(groupPosition).videos)) {
			List<Video> videos = groups.get(groupPosition).videos;
			holder.dateText.setText(this.getGroupDateString(
					context,
					groups.get(groupPosition).date));
			if (editable) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The box state and the selected/total text, such as 2/5, come from the same two
				// counts.
				int selectedCount = getSelectedCountInGroup(groupPosition);
				int videoCount = getVideoCountInGroup(groupPosition);
				CheckBoxHelper.setItemCheckBox(context, holder.checkBox,
						selectedCount, videoCount);
				holder.countText.setText(selectedCount + "/" + videoCount);

				final GroupViewHolder groupHolder = holder;
				// The click reads the box after it has toggled and applies that value to every
				// video in the group; a recycled view gets a new listener with its current
				// position on each bind.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						boolean isChecked = groupHolder.checkBox.isChecked();
						setGroupSelected(groupPosition, isChecked);
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSelectionChanged();
						}
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
				// Outside edit mode only the total count is shown.
				holder.countText.setText("" + videos.size());
			}
		}

		return view;
	}

	private View inflateView(int layoutId) {
		if (context == null) {
			return null;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout params from the XML root are not applied.
			return inflater.inflate(layoutId, null);
		}
	}
	

	private String getGroupDateString(Context context, Date date) {
		if (date == null) {
			return "";
		} else {
			// Month name, day and year, joined by commas, in the language of the locale stored in
			// BackupSettings; a new formatter is built on each call.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MMMM,dd,yyyy",
					new Locale(BackupSettings.getInstance(context)
							.loadLocale(context).getLanguage()));
			return dateFormat.format(date);
		}
	}

}
