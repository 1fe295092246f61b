/*
 * Feeds an expandable list of video groups, showing a header for each group and laying out the
 * group's videos three to a row as children. All counts, titles and check states come from the
 * CheckStateManager passed in. The methods that change checks update that manager and then call
 * notifyDataSetChanged, so headers and cells redraw. Taps on a group's check view, a cell's check
 * box or a thumbnail are forwarded to the VideoGroupCallback when one is set.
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
import com.drarivik.kbackup.ui.util.DisplayUtils;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.videomove.CheckView;
import com.drarivik.kbackup.videomove.CheckView.CheckStatus;
import com.drarivik.kbackup.videomove.VideoCheckManager;

public final class VideoGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * Shared with every CellViewHolder built by this adapter; it is the small-photo cache
	 * singleton.
	 */
	ImageCache imageCache;
	VideoGroupCallback listener;
	private CheckStateManager dataSource;

	public VideoGroupAdapter(CheckStateManager ds) {
		dataSource = ds;
		imageCache = SmallPhotoCache.getInstance();
	}

	public void setListener(VideoGroupCallback listener) {
		this.listener = listener;
	}

	public CheckStatus getCheckStatus() {
		return dataSource.getCheckStatus();
	}

	public SparseArray<VideoCheckManager> getCheckedItems() {
		return dataSource.getCheckStates();
	}

	public void selectAll() {
		dataSource.checkAll();
		notifyDataSetChanged();
	}

	public void deselectAll() {
		dataSource.uncheckAll();
		notifyDataSetChanged();
	}

	public void updateCheck(int groupPosition, int childPosition) {
		dataSource.toggleVideo(groupPosition, childPosition);
		notifyDataSetChanged();
	}

	/**
	 * After this, getGroupCount and every other method that reads dataSource throws
	 * NullPointerException, so the list must stop asking for views first.
	 */
	public void release() {
		dataSource = null;
		imageCache.clearCache();
	}

	@Override
	public int getGroupCount() {
		return dataSource.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		VideoGroup group = dataSource.getVideoGroup(groupPosition);
		if (group != null && group.getVideos() != null) {
			int count = group.getVideos().size();
			// Rounds up to whole rows of three: 7 videos give 2 full rows plus 1 partial row, so 3
			// children.
			int rowCount = count / 3 + (count % 3 != 0 ? 1 : 0);
			return rowCount;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataSource.getVideoGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		VideoGroup group = dataSource.getVideoGroup(groupPosition);
		if (group != null && group.getVideos() != null) {
			return group.getVideos().get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		VideoGroup group = dataSource.getVideoGroup(groupPosition);
		if (group != null && group.getVideos() != null) {
			return dataSource.getVideoGroup(groupPosition).getVideos()
					.get(childPosition).getId();
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photostrim_tag_video_move_item_group, null);
		}
		((ExpandableListView) parent).expandGroup(groupPosition);
		final CheckView mCheckView = (CheckView) convertView
				.findViewById(R.id.photo_trim_check);
		TextView textTime = (TextView) convertView
				.findViewById(R.id.photo_trim_select_title);
		TextView textCount = (TextView) convertView
				.findViewById(R.id.photo_trim_select_info);
		// The manager writes the title and count text directly into these views and sets the check
		// view's state for this group.
		dataSource.setGroupTitle(groupPosition, textTime);
		dataSource.setGroupCountText(groupPosition, textCount);

		dataSource.updateCheckView(groupPosition, mCheckView);
		// A fresh listener is set on each bind so a recycled header reports the position it now
		// shows.
		mCheckView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onGroupClick(groupPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildRowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photostrim_tag_video_move_item, null);
			holder = new ChildRowHolder(this, convertView);
			convertView.setTag(holder);
			// Row and cell sizing happens only when the row view is first inflated, and recycled
			// rows keep it. Before layout the parent width can be 0, so the screen width is used
			// instead.
			int parentWidth = parent.getWidth();
			if (parentWidth <= 0) {
				parentWidth = DisplayUtils.getScreenWidth();
			}
			// Three square cells share the width minus 24 dp of spacing: at 1080 px and 3 px per
			// dp that is (1080 - 72) / 3 = 336 px per side.
			int itemSize = (parentWidth - DisplayUtils.dpToPx(24.0F)) / 3;
			holder.cells[0].container.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			holder.cells[1].container.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			holder.cells[2].container.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			holder.cells[0].thumbnail.setDefaultDrawable(R.drawable.video_default_icon);
			holder.cells[1].thumbnail.setDefaultDrawable(R.drawable.video_default_icon);
			holder.cells[2].thumbnail.setDefaultDrawable(R.drawable.video_default_icon);
		} else {
			holder = (ChildRowHolder) convertView.getTag();
		}
		int[] childs;
		VideoGroup videoGroup = dataSource.getVideoGroup(groupPosition);
		// Row childPosition covers video indexes childPosition*3 to childPosition*3+2, clipped to
		// the group's size.
		int startIndex = childPosition * 3;
		if (videoGroup == null || videoGroup.getVideos() == null) {
			// Without a video list, one index is kept, so the loop below shows the first cell and
			// then skips binding it.
			childs = new int[] { startIndex };
		} else {
			int count = videoGroup.getVideos().size();
			// With 7 videos, row 2 starts at 6; neither 8 nor 7 is below 7, so only index 6 is
			// shown and cells 1 and 2 are hidden below.
			if (startIndex + 2 < count) {
				childs = new int[] { startIndex, startIndex + 1, startIndex + 2 };
			} else if (startIndex + 1 < count) {
				childs = new int[] { startIndex, startIndex + 1 };
			} else {
				childs = new int[] { startIndex };
			}
		}
		int i = childs.length;
		for (int j = 0; j < i; j++) {
			holder.cells[j].container.setVisibility(View.VISIBLE);
			ChildRowHolder row = holder;
			CellViewHolder cellholder = row.cells[j];

			final int videoIndex = childs[j];
			VideoGroup videoGroup2 = dataSource.getVideoGroup(groupPosition);
			if (videoGroup2 == null || videoGroup2.getVideos() == null)
				continue;

			final Video video = (Video) videoGroup2.getVideos().get(videoIndex);
			NetworkImageView thumbnail = cellholder.thumbnail;
			VideoDetailBitmapWorker worker = new VideoDetailBitmapWorker(video);
			// Prefers the stored thumbnail path and falls back to the video file itself.
			String source = video.getThumbnailPath() != null ? video.getThumbnailPath() : video.getPath();
			thumbnail.loadBitmap(source, worker);

			boolean isChecked = dataSource.isVideoChecked(groupPosition, video);
			cellholder.checkBox.setChecked(isChecked);

			// Unchecked cells get the photo_grid_cover background; checked cells have it removed
			// with resource 0.
			if (!isChecked) {
				cellholder.cover.setBackgroundResource(R.drawable.photo_grid_cover);
			} else {
				cellholder.cover.setBackgroundResource(0);
			}

			TextView timeText = cellholder.timeText;
			// The duration is divided by 1000 and shown as HH:MM:SS. Anything under one second is
			// raised to 1, so a clip never shows 00:00:00. For example, 3,725,000 gives 3725 s,
			// shown as 01:02:05.
			long duration = video.getDuration() / 1000;
			if (duration == 0)duration = 1;
			long h = duration / 3600;
			long m = (duration % 3600) / 60;
			long s = duration % 60;
			StringBuilder durationBuilder = new StringBuilder();
			// Hours are not wrapped, so 100 hours print as 100.
			durationBuilder.append(h < 10 ? "0" : "").append(h);
			durationBuilder.append(":");
			durationBuilder.append(m < 10 ? "0" : "").append(m);
			durationBuilder.append(":");
			durationBuilder.append(s < 10 ? "0" : "").append(s);
			timeText.setText(durationBuilder);
			cellholder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoClick(video);
					}
				}
			});
			// Passes videoIndex, the index within the group's video list, not the row position.
			cellholder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onChildCheck(groupPosition, videoIndex);
					}
				}
			});
		}
		// Hides leftover cells of a recycled row; INVISIBLE keeps their space so the remaining
		// cells do not shift.
		for (int k = childs.length; k < 3; k++) {
			holder.cells[k].container.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void toggleGroup(int position) {
		dataSource.toggleGroup(position);
		notifyDataSetChanged();
	}

	public long getTotalSize() {
		return dataSource.getCheckedSize();
	}

	public int getSelectedCount() {
		return dataSource.getCheckedCount();
	}

	public long[] getSelectedIds() {
		return dataSource.getCheckedVideoIds();
	}

	public CheckStateManager getDataSource() {
		return dataSource;
	}

}
