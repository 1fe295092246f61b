/*
 * An image view that reports the measured width and height to one optional listener after each
 * measure pass of its parent class, so callers can react to its final size.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

public class MeasuredImageView extends NetworkImageView {

	private OnMeasureListener onMeasureListener;

	public MeasuredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasuredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured values must be read after super.onMeasure, because that call sets them.
		// This runs on every measure pass, so the listener can fire repeatedly.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
