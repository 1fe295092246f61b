/*
 * RelativeLayout that passes each size change to one optional listener after the default handling,
 * with the new and old dimensions. Setting a listener replaces the previous one.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	public void setOnResizeListener(
	        ResizeLayout$OnResizeListener mListener) {
		this.mListener = mListener;
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	private ResizeLayout$OnResizeListener mListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes are handled only by the superclass.
		if (null != mListener) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
