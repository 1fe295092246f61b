/*
 * Shows a flat list of videos with a thumbnail and duration, plus a check icon per row in select
 * mode. Each video's check state is stored on the Video itself, with 1 meaning checked, and
 * SelectionListener2 is told after each toggle. Outside select mode, a row tap opens
 * CloudVideoSubDetailActivity with the video's details, which requires the context to be an
 * Activity.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public final class VideoListAdapter extends BaseAdapter {
	Context context;
	List<Video> videos;
	boolean selectMode = false;
	SelectionListener2 listener;
	private ImageCache imageCache;

	public VideoListAdapter(Context paramContext, List<Video> paramList,
			boolean paramBoolean) {
		this.context = paramContext;
		this.videos = paramList;
		this.selectMode = paramBoolean;
		this.imageCache = SmallPhotoCache.getInstance();
	}

	public final int getCount() {
		if (CollectionUtils.isCollectionEmpty(this.videos))
			return 0;
		return this.videos.size();
	}

	public final Object getItem(int paramInt) {
		if (CollectionUtils.isCollectionEmpty(this.videos))
			return null;
		return this.videos.get(paramInt);
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final View getView(final int position, View convertView,
			ViewGroup paramViewGroup) {
		VideoViewHolder holder;
		if (convertView == null) {
			// Inflates through the application context rather than the adapter's context.
			convertView = ((LayoutInflater) KBackupApplication.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.detail_layout_video, null);
			holder = new VideoViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		if (holder != null) {
			NetworkImageView thumbnail = holder.thumbnail;
			final Video curVideo = (Video) this.videos.get(position);
			VideoDetailBitmapWorker worker = new VideoDetailBitmapWorker(
					curVideo);
			// The cache and default icon are set on every bind because holders are created without
			// them.
			thumbnail.setImageCache(this.imageCache);
			thumbnail.setDefaultDrawable(R.drawable.video_default_icon);
			// Unlike the grid adapter, this always loads from the video path, never a thumbnail
			// path.
			thumbnail.loadBitmap(curVideo.getPath(), worker);

			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox
						.setImageResource(videos.get(position).getCheckState() == 1 ? R.drawable.pic_detail_checkbox_selected
								: R.drawable.pic_detail_checkbox_unselected);
				// Flips the check state between 1 and 0 only when a listener is set, then notifies
				// it.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							boolean selected = videos.get(position).getCheckState() != 1;
							videos.get(position).setCheckState(selected ? 1 : 0);
							listener.onSelectionChanged();
						}
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
				// Rows bound outside select mode get no check listener.
				holder.checkBox.setOnClickListener(null);
			}

			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Video vv = videos.get(position);
					// In select mode the icon is swapped at once, but the stored state changes,
					// and the listener is told, only when a listener is set.
					if (selectMode) {
						boolean select = vv.getCheckState() != 1;
						holder.checkBox
								.setImageResource(select ? R.drawable.pic_detail_checkbox_selected
										: R.drawable.pic_detail_checkbox_unselected);
						if (listener != null) {
							vv.setCheckState(select ? 1 : 0);
							listener.onSelectionChanged();
						}
					} else {

						// The context cast fails with ClassCastException for a non-Activity
						// context.
						CloudVideoSubDetailActivity.start((Activity) context,
								vv.getName(), vv.getPath(), vv.getDuration(),
								vv.getSize(), vv.getDate());
					}
				}
			});
			TextView timeText = holder.timeText;
			// The duration is formatted as a time of day in UTC, so 3,725,000 ms shows 01:02:05;
			// HH counts hours within a day.
			long time = this.videos.get(position).getDuration();// 时长
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			timeText.setText(df.format(time));
		}
		return convertView;
	}

	public void setListener(SelectionListener2 listener) {
		this.listener = listener;
	}
}
