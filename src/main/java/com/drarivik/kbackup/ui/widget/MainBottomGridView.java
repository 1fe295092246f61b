/*
 * A GridView that swallows every ACTION_MOVE in dispatchTouchEvent by returning true without
 * passing it on. Neither the grid nor its children see drags, so the grid cannot scroll. Other
 * actions go through normally.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MainBottomGridView extends GridView {

	public MainBottomGridView(Context context) {
		super(context);
	}

	public MainBottomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainBottomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
