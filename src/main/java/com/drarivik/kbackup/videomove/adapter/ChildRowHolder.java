/*
 * Keeps one grid row's three cell holders (left, middle and right) so a recycled row view can be
 * rebound without repeating the view lookups.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.view.View;

import com.drarivik.kbackup.R;

final class ChildRowHolder {
	final VideoGroupAdapter owner;
	CellViewHolder[] cells;

	ChildRowHolder(VideoGroupAdapter paramPhotoGridAdapter, View convertView) {
		// Assigned before the cells are built because each cell constructor reads this owner's
		// image cache.
		this.owner = paramPhotoGridAdapter;
		this.cells = new CellViewHolder[3];
		this.cells[0] = new CellViewHolder(this, convertView
				.findViewById(R.id.photo_trim_item_left));
		this.cells[1] = new CellViewHolder(this, convertView
				.findViewById(R.id.photo_trim_item_middle));
		this.cells[2] = new CellViewHolder(this, convertView
				.findViewById(R.id.photo_trim_item_right));
	}

}
