/*
 * Holds a card's inflated root view; subclasses add the child views they look up.
 */
package com.drarivik.kbackup.videomove.card;

import android.view.View;

public class CardViewHolder {
	View rootView;

	public CardViewHolder(View rootView) {
		this.rootView = rootView;
	}
}
