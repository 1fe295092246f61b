/*
 * Callback that receives a view's new and previous width and height when its size changes.
 */
package com.drarivik.kbackup.ui.widget;

public interface ResizeLayout$OnResizeListener {
	public void OnResize(int w, int h, int oldw, int oldh);
}
