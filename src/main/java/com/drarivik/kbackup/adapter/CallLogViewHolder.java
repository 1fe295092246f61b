/*
 * Keeps the views of one call-log row, found once in createChildHolder and filled in on each
 * bindChildHolder.
 */
package com.drarivik.kbackup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.CircleImageView;

public final class CallLogViewHolder extends DetailViewHolder {

	public TextView nameView;
	public ImageView stateIcon;
	public TextView timeView;
	public CircleImageView photoView;
	public TextView countView;

	protected CallLogViewHolder() {
	}
}
