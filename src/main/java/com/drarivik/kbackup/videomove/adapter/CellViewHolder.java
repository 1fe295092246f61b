/*
 * Holds the views of one square cell in a three-cell video row and connects its thumbnail to the
 * image cache of the adapter that owns the row, with fade-in turned on.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.videomove.CheckedImage;

final class CellViewHolder {
	final ChildRowHolder owner;
	View container; // 容器
	NetworkImageView thumbnail; // 缩略图
	View cover; // 封面
	CheckedImage checkBox; // 选中控件
	TextView timeText; // 时长

	CellViewHolder(ChildRowHolder owner, View convertView) {
		this.owner = owner;
		this.container = convertView;
		this.thumbnail = (NetworkImageView) convertView
				.findViewById(R.id.photo_trim_item_image);
		this.cover = convertView.findViewById(R.id.photo_trim_item_cover);
		this.checkBox = (CheckedImage) convertView
				.findViewById(R.id.photo_trim_item_check);
		this.timeText = (TextView) convertView
				.findViewById(R.id.photo_trim_item_time);
		// Reads the cache through owner.owner, so the owning row's adapter reference must already
		// be set when this constructor runs.
		thumbnail.setImageCache(owner.owner.imageCache);
		thumbnail.setImageFadeIn(true);
	}

}
