/*
 * Shows one row's videos as grid cells, each with a thumbnail, a duration label and, in edit mode,
 * a select badge. Tapping a cell in edit mode flips the Video's select state between 1 and 0 and
 * reports the change to the SelectionListener2. Outside edit mode a tap opens the sub-detail
 * screen with the video's uri, duration, size and creation time. The list it receives may be a
 * view into a larger group list, so state changes are seen by the owning adapter.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.CloudVideoSubDetailActivity;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class VideoGridViewAdapter extends BaseAdapter {
	Context context;
	List<Video> videos;
	SelectionListener2 listener;
	/**
	 * Shared cache from SmallPhotoCache, handed to every thumbnail view this adapter binds.
	 */
	private ImageCache imageCache;
	boolean editMode;

	public VideoGridViewAdapter(Context context, List<Video> videos,
			boolean editMode) {
		super();
		this.context = context;
		this.videos = videos;
		this.editMode = editMode;
		imageCache = SmallPhotoCache.getInstance();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isCollectionEmpty(videos) ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	/**
	 * Null only when the list is null or empty; an index past the end goes straight to List.get.
	 */
	public Video getVideo(int index) {
		return CollectionUtils.isCollectionEmpty(videos) ? null : videos.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = inflateView(R.layout.detail_layout_video);
			holder = new VideoViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	private void bindView(final VideoViewHolder holder, final int position) {
		if (holder == null) {
			return;
		}
		// Indexes videos directly, so this expects a position within the list.
		loadThumbnail(holder.thumbnail, videos.get(position));

		// 设置勾选图标和点击事件
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox
					.setImageResource(videos.get(position).getSelectState() == 1 ? R.drawable.pic_detail_checkbox_selected
							: R.drawable.pic_detail_checkbox_unselected);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the tap does nothing, so the state changes only when
					// someone will be told about it.
					if (listener != null) {
						boolean toSelected = videos.get(position)
								.getSelectState() != 1;
						videos.get(position).setSelectState(
								toSelected ? 1 : 0);
						listener.onSelectionChanged();
					}

				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Clearing the handler stops a recycled view from keeping an edit-mode click action.
			holder.checkBox.setOnClickListener(null);
		}
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Video video = videos.get(position);
				if (editMode) {
					boolean toSelected = video.getSelectState() != 1;
					// The badge image changes at once, before the listener's refresh rebinds the
					// grid.
					holder.checkBox
							.setImageResource(toSelected ? R.drawable.pic_detail_checkbox_selected
									: R.drawable.pic_detail_checkbox_unselected);
					if (listener != null) {
						video.setSelectState(toSelected ? 1 : 0);
						listener.onSelectionChanged();
					}
				} else {
					// The context must be an Activity here, or this cast throws.
					CloudVideoSubDetailActivity.start((Activity) context,
							getTitle(video), video.getUri(),
							video.getDuration(), video.getSize(),
							video.getCreateTime());
				}
			}
		});
		holder.timeText.setText(formatDuration(videos.get(position)
				.getDuration()));
	}

	private String formatDuration(long duration) {
		// Formats the duration as a time of day in GMT so the millisecond count reads as elapsed
		// time; for example, 3,725,000 ms gives "01:02:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String time = sdf.format(Long.valueOf(duration));
		return time;
	}

	private void loadThumbnail(NetworkImageView thumbView, Video video) {
		VideoDetailBitmapWorker request = new VideoDetailBitmapWorker(video);
		thumbView.setImageCache(imageCache);
		thumbView.setDefaultDrawable(R.drawable.video_default_icon);
		// The video name serves as both the title and the cache key for the thumbnail.
		thumbView.loadBitmap(getTitle(video), request);
	}

	private String getTitle(Video video) {
		return video.getName();
	}

	private View inflateView(int resId) {
		// Inflates through the application context held by KBackupApplication rather than the
		// adapter's own context, with no parent.
		LayoutInflater layoutInflater = (LayoutInflater) KBackupApplication.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(resId, null);
		return view;
	}

	public void setListener(SelectionListener2 listener) {
		this.listener = listener;
	}
}
