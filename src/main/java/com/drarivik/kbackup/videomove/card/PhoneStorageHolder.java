/*
 * Looks up the storage card's child views once: the inner root whose view tree observer schedules
 * positioning, the texts, the arrow image and the custom progress bar that
 * PhoneStorageCard.updateView fills and aligns.
 */
package com.drarivik.kbackup.videomove.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CMProgressBar;

final class PhoneStorageHolder extends CardViewHolder {
	final PhoneStorageCard owner;

	/**
	 * Separate from the inherited rootView: this is the layout_card_root child found inside it.
	 */
	public View rootView2;
	public TextView titleView;
	public TextView contentView;
	public TextView sizeView;
	public ImageView arrowView;
	public CMProgressBar progressBar;

	public PhoneStorageHolder(PhoneStorageCard owner, View rootView) {
		super(rootView);
		this.owner = owner;

		this.rootView2 = rootView.findViewById(R.id.layout_card_root);
		this.titleView = (TextView) rootView.findViewById(R.id.tv_card_title);
		this.contentView = (TextView) rootView
				.findViewById(R.id.tv_card_content);
		this.sizeView = (TextView) rootView
				.findViewById(R.id.tv_card_size_value);
		this.arrowView = (ImageView) rootView
				.findViewById(R.id.iv_card_arrow);
		this.progressBar = (CMProgressBar) rootView
				.findViewById(R.id.pb_card_storage);
	}
}
