/*
 * Holds the row views that CompletedTaskAdapter.createChildHolder looks up once and
 * bindChildHolder refills for each item. underline and clickArea come from DetailViewHolder.
 */
package com.drarivik.kbackup.tasklist;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.adapter.DetailViewHolder;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

public final class CompletedTaskViewHolder extends DetailViewHolder {

	public NetworkImageView icon;
	public TextView titleView;
	public TextView sizeView;
	public TextView timeView;
	public ImageView directionIcon;

	protected CompletedTaskViewHolder() {}

}
