/*
 * Looks up and keeps the root, thumbnail, duration text and check icon of one list row so
 * VideoListAdapter can reuse them.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

public final class VideoViewHolder {

	/**
	 * Receives the row's click listener in VideoListAdapter.
	 */
	public View rootView; // 根视图
	public NetworkImageView thumbnail;// 缩略图
	public TextView timeText; // 时长
	public ImageView checkBox; // 选中控件

	public VideoViewHolder(View paramView) {
		// A null view leaves every field null.
		if (paramView != null) {
			this.rootView = paramView.findViewById(R.id.root_view);
			this.thumbnail = (NetworkImageView) paramView
					.findViewById(R.id.iv_network);
			this.timeText = (TextView) paramView
					.findViewById(R.id.tv_video_time);
			this.checkBox = (ImageView) paramView
					.findViewById(R.id.item_checkstate);
		}
	}
}
