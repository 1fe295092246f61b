/*
 * Keeps direct references to the child views of one inflated list row, so the adapter finds them
 * by id once per row and then reuses them each time that row is bound again.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.RoundProgress;

public final class ItemViewHolder {
    public TextView title;
    public ImageView icon;
    
    public ImageView grayIcon;
    public ImageView cycleIcon;
    public RoundProgress progressView;
    public TextView tipsText;
    public ImageView tipsIcon;
    public View deleteButton;
    public View newTipView;

	public ItemViewHolder(final View convertView) {
		// With no row given, every field stays null; the adapter only builds this holder from a
		// row it has just inflated.
		if (null == convertView) {
			return;
		}
		
		title = (TextView) convertView.findViewById(R.id.tv_upder_txt);
        icon = (ImageView) convertView.findViewById(R.id.iv_central_icon);
        grayIcon = (ImageView) convertView.findViewById(R.id.iv_central_icon_gray);
        cycleIcon = (ImageView) convertView.findViewById(R.id.iv_cycle);
        // The view with this id must be a RoundProgress, or the cast fails when the holder is
        // built.
        progressView = (RoundProgress) convertView.findViewById(R.id.percent_rate);
        tipsText = (TextView) convertView.findViewById(R.id.tv_tips);
        tipsIcon = (ImageView) convertView.findViewById(R.id.iv_tips);
        deleteButton = convertView.findViewById(R.id.delete_btn);
        newTipView = convertView.findViewById(R.id.new_tip);
	}
}
