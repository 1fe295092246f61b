/*
 * Drives the video move screen's expandable list. Each group from a VideoGroupData shows a title,
 * info text and a group checkbox, and its videos are laid out three per child row. The adapter
 * keeps no selection state of its own: it asks the data source whether each video is selected,
 * forwards select-all, clear and toggle requests to it, and then refreshes. Taps on thumbnails,
 * cell checkboxes and group checkboxes go to a VideoMoveListener. release must be the last call,
 * since most other methods read the data source that it clears.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.ui.util.DimenUtils;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCacheFactory;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoImageRequest;
import com.drarivik.kbackup.videomove.CheckView;
import com.drarivik.kbackup.videomove.GroupStat;

public class VideoMoveAdapter extends BaseExpandableListAdapter {

	private VideoGroupData dataSource;
	/**
	 * Obtained from ImageCacheFactory and cleared by release.
	 */
	ImageCache imageCache;
	VideoMoveListener listener;

	public VideoMoveAdapter(VideoGroupData dataSource) {
		super();
		this.dataSource = dataSource;
		imageCache = ImageCacheFactory.getInstance();
	}

	public void setListener(VideoMoveListener listener) {
		this.listener = listener;
	}

	public CheckView.CheckStatus getCheckStatus() {
		return dataSource.getCheckStatus();
	}

	public SparseArray<GroupStat> getSelectionMap() {
		return dataSource.getSelectionMap();
	}

	protected void loadThumbnail(NetworkImageView thumbView, Video video) {
		VideoImageRequest request = new VideoImageRequest(video);
		thumbView.loadImage(getTitle(video), request);
	}

	private String getTitle(Video video) {
		String title = video.getPath() != null ? video.getPath() : video
				.getName();
		return title;
	}

	/**
	 * Splits the row width into three square cells after 24dp of spacing, and falls back to the
	 * screen width when the parent has not been laid out yet. Example: a 1080px width with 24dp
	 * equal to 72px gives (1080 - 72) / 3 = 336px.
	 */
	private int computeItemSize(ViewGroup parent) {
		int width = parent.getWidth();
		if (width <= 0) {
			width = DimenUtils.getScreenWidth();
		}
		return (width - DimenUtils.dpToPx(24.0F)) / 3;
	}

	public void selectAll() {
		dataSource.selectAll();
		notifyDataSetChanged();
	}

	public void deselectAll() {
		dataSource.deselectAll();
		notifyDataSetChanged();
	}

	/**
	 * cellPos is passed to the data source as given; from a cell checkbox it is the video's flat
	 * index within the group.
	 */
	public void updateSelection(int groupPos, int cellPos) {
		dataSource.toggleSelection(groupPos, cellPos);
		notifyDataSetChanged();
	}

	/**
	 * Clears the shared cache and drops the data source; afterwards any call that reads dataSource
	 * throws a NullPointerException.
	 */
	public void release() {
		dataSource = null;
		imageCache.clear();
	}

	@Override
	public int getGroupCount() {
		return dataSource.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		VideoGroup group = dataSource.getGroup(groupPosition);
		int resultCount = 0;
		if (group != null) {
			if (group.getVideos() != null) {
				int itemCount = group.getVideos().size();
				// Ceiling of the video count divided by three: 7 videos give 2 + 1 = 3 rows.
				resultCount += itemCount / 3;
				if (itemCount % 3 != 0) {
					resultCount += 1;
				}
			}
		}
		return resultCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataSource.getGroup(groupPosition);
	}

	/**
	 * 根据在groupPosition + childPosition确定出儿子的父
	 * videolist中的平铺索引
	 * @param groupPosition
	 *            组索引
	 * @param childPosition
	 *            儿子分组索引
	 * @return 儿子的父videolist中的平铺索引
	 */
	public int[] getChildIndices(int groupPosition, int childPosition) {
		// Returns one to three flat indices into the group's videos for this row. Example with 7
		// videos: row 1 starts at 3 and 5 < 7, giving [3, 4, 5]; row 2 starts at 6, and neither 8
		// nor 7 is below 7, giving [6].
		int[] targets;
		int startIndex = childPosition * 3;
		VideoGroup group = dataSource.getGroup(groupPosition);
		// Without a group or a video list, only the start index is returned.
		if (group == null) {
			targets = new int[1];
			targets[0] = startIndex;
			return targets;
		}
		if (group.getVideos() == null) {
			targets = new int[1];
			targets[0] = startIndex;
			return targets;
		}
		int point = group.getVideos().size();
		if (startIndex + 2 < point) {
			targets = new int[3];
			targets[0] = startIndex;
			targets[1] = startIndex + 1;
			targets[2] = startIndex + 2;
		} else if (startIndex + 1 < point) {
			targets = new int[2];
			targets[0] = startIndex;
			targets[1] = startIndex + 1;
		} else {
			targets = new int[1];
			targets[0] = startIndex;
		}
		return targets;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		VideoGroup group = dataSource.getGroup(groupPosition);
		if (group == null) {
			return null;
		}
		if (group.getVideos() == null) {
			return null;
		}
		return group.getVideos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		VideoGroup group = dataSource.getGroup(groupPosition);
		if (group == null) {
			return 0;
		} else if (group.getVideos() == null) {
			return 0;
		}
		return ((Video) dataSource.getGroup(groupPosition).getVideos().get(childPosition))
				.getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// inflate view
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photostrim_tag_video_move_item_group, null);
		}
		((ExpandableListView) parent).expandGroup(groupPosition);

		TextView titleView = (TextView) convertView
				.findViewById(R.id.photo_trim_select_title);
		TextView infoView = (TextView) convertView
				.findViewById(R.id.photo_trim_select_info);
		CheckView checkBox = (CheckView) convertView
				.findViewById(R.id.photo_trim_check);
		// The data source fills in the title, info text and check state; the adapter only wires up
		// the click.
		dataSource.bindGroupTitle(groupPosition, titleView);
		dataSource.bindGroupInfo(groupPosition, infoView);
		dataSource.bindGroupCheck(groupPosition, checkBox);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGroupCheckClick(v, groupPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildRowViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photostrim_tag_video_move_item, null);
			holder = new ChildRowViewHolder(this, convertView);
			convertView.setTag(holder);

			// Cell size and default drawables are set only when a view is first inflated, and
			// recycled rows keep them.
			int size = computeItemSize(parent);
			holder.cells[0].container.setLayoutParams(new LinearLayout.LayoutParams(size,
					size));
			holder.cells[1].container.setLayoutParams(new LinearLayout.LayoutParams(size,
					size));
			holder.cells[2].container.setLayoutParams(new LinearLayout.LayoutParams(size,
					size));

			holder.cells[0].thumbnail
					.setDefaultDrawable(R.drawable.video_default_icon);
			holder.cells[1].thumbnail
					.setDefaultDrawable(R.drawable.video_default_icon);
			holder.cells[2].thumbnail
					.setDefaultDrawable(R.drawable.video_default_icon);
		} else {
			holder = (ChildRowViewHolder) convertView.getTag();
		}

		int indices[] = getChildIndices(groupPosition, childPosition);
		for (int i = 0; i < indices.length; i++) {
			holder.cells[i].container.setVisibility(View.VISIBLE);
			bindChildView(holder.cells[i], groupPosition, indices[i]);
		}
		// INVISIBLE rather than GONE keeps the empty cells' space, so a short last row stays
		// aligned with the full rows above it.
		for (int i = indices.length; i < 3; i++) {
			holder.cells[i].container.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows do not take list clicks themselves; taps are handled by each cell's thumbnail and
		// checkbox listeners.
		return false;
	}

	/**
	 * childPosition here is a flat video index from getChildIndices, not a row number.
	 */
	private void bindChildView(VideoCellViewHolder holder, final int groupPosition,
			final int childPosition) {
		VideoGroup group = dataSource.getGroup(groupPosition);
		if (group == null) {
			return;
		}
		if (group.getVideos() == null) {
			return;
		}
		final Video video = (Video) group.getVideos().get(childPosition);
		loadThumbnail(holder.thumbnail, video);
		// Unselected cells get the cover drawable, and selected ones have their background
		// removed.
		boolean isSelected = dataSource.isSelected(groupPosition, video);
		holder.checkBox.setChecked(isSelected);
		if (!isSelected) {
			holder.cover.setBackgroundResource(R.drawable.photo_grid_cover);
		} else {
			holder.cover.setBackgroundResource(0);
		}
		holder.durationText.setText(getDurationText(video));
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(video);
				}
			}
		});
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reports the flat index, so the listener gets the video's position within its
					// group.
					listener.onChildCheckClick(groupPosition, childPosition);
				}
			}
		});
	}

	private CharSequence getDurationText(Video video) {
		// Converts milliseconds to whole seconds and raises anything under a second to 1, so a
		// very short clip shows 00:00:01. Example: 3,725,000 ms is 3725 s, which gives 1 hour, 2
		// minutes and 5 seconds.
		long duration = video.getDuration() / 1000;
		if (duration == 0) {
			duration = 1;
		}
		long hour = duration / 3600;
		long minute = (duration % 3600) / 60;
		long second = duration % 60;
		return formatTime(hour, minute, second);
	}

	/**
	 * Pads each part to two digits; an hour count of 100 or more is printed in full, such as
	 * "100:00:00".
	 */
	private CharSequence formatTime(long hour, long minute, long second) {
		StringBuilder builder = new StringBuilder();
		builder.append(hour < 10 ? "0" : "").append(hour);
		builder.append(":");
		builder.append(minute < 10 ? "0" : "").append(minute);
		builder.append(":");
		builder.append(second < 10 ? "0" : "").append(second);
		return builder;
	}

	/**
	 * The adapter does not interpret the mode; it hands it to the data source and redraws.
	 */
	public void setViewMode(int mode) {
		dataSource.setViewMode(mode);
		notifyDataSetChanged();
	}

	public long getSelectedSize() {
		return dataSource.getSelectedSize();
	}

	public int getSelectedCount() {
		return dataSource.getSelectedCount();
	}

	public long[] getSelectedIds() {
		return dataSource.getSelectedIds();
	}

	public VideoGroupData getDataSource() {
		return dataSource;
	}
}
