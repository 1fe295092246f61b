package com.drarivik.kbackup.tasklist;

import android.view.View;

/**
 * One slide of the grid reorder: the view at fromPosition moves by the delta into the slot of
 * the view at toPosition.
 */
final class ItemAnimation {
	final int fromPosition;
	final int toPosition;
	/** The view that slides. */
	final View currentView;
	/** The view whose slot it slides into. */
	final View nextView;
	final float deltaX;
	final float deltaY;

	ItemAnimation(int fromPosition, int toPosition, View currentView, View nextView,
			float deltaX, float deltaY) {
		this.fromPosition = fromPosition;
		this.toPosition = toPosition;
		this.currentView = currentView;
		this.nextView = nextView;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}
}
