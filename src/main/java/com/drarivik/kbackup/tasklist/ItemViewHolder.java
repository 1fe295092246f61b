/*
 * Holds the views of one grid item: its progress bar, network image, container, overlay, divider
 * and content views, and its status, title and subtitle text, all filled in from outside.
 */
package com.drarivik.kbackup.tasklist;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

final class ItemViewHolder {

	public ProgressBar progress;
	public NetworkImageView image;
	public View container;
	public View overlay;
	public View divider;
	public View contentView;
	public TextView status;
	public TextView title;
	public TextView subtitle;
}
