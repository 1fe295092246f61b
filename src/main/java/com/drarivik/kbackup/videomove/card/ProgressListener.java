/*
 * Callback that receives the move card's state number each time its action view is clicked.
 */
package com.drarivik.kbackup.videomove.card;

public abstract interface ProgressListener {
	public abstract void onAction(int state);
}
