/*
 * Looks up the title, content and action text views once, so MoveProgressCard can rewrite them on
 * each state change; actionView's id is the one onClick matches.
 */
package com.drarivik.kbackup.videomove.card;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class MoveProgressHolder extends CardViewHolder {
	final BaseCard owner;
	
	public TextView titleView;
	public TextView contentView;
	public TextView actionView;
	
	public MoveProgressHolder(BaseCard owner, View rootView) {
		super(rootView);
		this.owner = owner;
		this.titleView = (TextView) rootView.findViewById(R.id.tv_card_title);
		this.contentView = (TextView) rootView.findViewById(R.id.tv_card_content);
		this.actionView = (TextView) rootView.findViewById(R.id.tv_action);
	}
}
