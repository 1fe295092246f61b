/*
 * Records a toast's gravity and x and y offsets at construction, so ToastUtils can later restore
 * that placement.
 */
package com.drarivik.kbackup.utils;

import android.widget.Toast;

final class ToastPosition {
	public int gravity = 0;
	public int xOffset = 0;
	public int yOffset = 0;

	public ToastPosition(final Toast toast) {
		gravity = toast.getGravity();
		xOffset = toast.getXOffset();
		yOffset = toast.getYOffset();
	}
}
